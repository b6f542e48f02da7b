/*
 * Orders tree paths shallowest first, so a 3-element path comes before a 5-element one, and breaks
 * ties by the natural order of the last components, which must implement Comparable.
 */
package branolix;

import java.util.Comparator;

import javax.swing.tree.TreePath;

class TreePathLengthComparator implements Comparator {
	public int compare(Object a,Object b){
		if ((a instanceof TreePath ) && (b instanceof TreePath)){
			TreePath pathA=(TreePath)a;
			TreePath pathB=(TreePath)b;
			
			int depthDifference=pathA.getPathCount()-pathB.getPathCount();
			if (depthDifference==0){
				
				Comparable lastA=(Comparable)pathA.getLastPathComponent();
				Comparable lastB=(Comparable)pathB.getLastPathComponent();
				return lastA.compareTo(lastB);
			}else{
				return depthDifference;
			}
		}else{
			return 1;	
		}
	}
	
	public boolean equals(Object a){
		return false;	
	}
}

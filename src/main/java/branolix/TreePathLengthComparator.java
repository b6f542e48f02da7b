package branolix;

import java.util.Comparator;

import javax.swing.tree.TreePath;

/**
 * Orders TreePaths by depth first, so shallower paths sort before deeper ones, then by their last
 * component.
 */
class TreePathLengthComparator implements Comparator {
	public int compare(Object a,Object b){
		if ((a instanceof TreePath ) && (b instanceof TreePath)){
			TreePath aa=(TreePath)a;
			TreePath bb=(TreePath)b;
			
			int num=aa.getPathCount()-bb.getPathCount();
			if (num==0){
				
				// Paths of equal depth need Comparable last components, or a ClassCastException is
				// thrown.
				Comparable aaa=(Comparable)aa.getLastPathComponent();
				Comparable bbb=(Comparable)bb.getLastPathComponent();
				return aaa.compareTo(bbb);
			}else{
				return num;
			}
		}else{
			// Any non-TreePath argument compares as greater.
			return 1;	
		}
	}
	
	public boolean equals(Object a){
		return false;	
	}
}

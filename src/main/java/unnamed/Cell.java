/*
 * Holds a board coordinate that can round-trip through a "row,col" string. GameHandler uses that
 * string form to pass path steps inside message bundles. Equality compares row and col.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 网格结构(存放网格的横纵坐标)
 * 
 */
public final class Cell {
	public int row, col;

	public Cell(int row, int col) {
		this.row = row;
		this.col = col;
	}
	
	//构造函数：根据序列化的字符串获得网格坐标
	public Cell(String cell) {
		String[] arr = cell.split(",");
		// Any string that does not split into exactly two parts gives -1,-1; two non-numeric parts
		// make Integer.valueOf throw.
		if (arr.length == 2) {
			row = Integer.valueOf(arr[0]);
			col = Integer.valueOf(arr[1]);
		}
		else {
			row = -1;
			col = -1;
		}
	}
	/**
	 * 判断当前网格在列表中是否不存在
	 * 
	 * @param cellArr
	 *            网格列表
	 * @return 不存在返回true，否则false
	 */
	public final boolean isNotIn(ArrayList<Cell> cellArr) {
		// A linear scan using equals, so it matches by coordinates rather than by object identity.
		for (Cell cell : cellArr) {
			if (cell.equals(this)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 判断两个Cell对象是否为同一个
	 * 
	 * @param cell
	 *            要判断的对象
	 * @return 是为true,否则false
	 */
	@Override
	public final boolean equals(Object cell) {
		if (cell instanceof Cell) {
			Cell temp = (Cell) cell;
			return temp.row == this.row && temp.col == this.col;
		} else {
			return false;
		}
	}
	
	//序列化为字符串
	@Override
	public final String toString() {
		return row + "," +col;
	}
}

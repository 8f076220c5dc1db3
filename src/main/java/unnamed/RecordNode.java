/*
 * Linked history node holding a Cell; toString needs a non-null item to print its row and column.
 */
package unnamed;

/**
 * 历史记录链的节点
 */
public final class RecordNode {

	public RecordNode next;

	public Cell item;

	public RecordNode(RecordNode next, Cell item) {
		this.next = next;
		this.item = item;
	}

	@Override
	public final String toString() {
		return "[" + item.row + "," + item.col + "]";
	}
}

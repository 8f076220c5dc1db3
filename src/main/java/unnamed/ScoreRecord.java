package unnamed;

/**
 * 得分记录类
 * 
 */
public final class ScoreRecord {
	public long rowId; // 数据库中的行号
	public String userName; // 用户名
	public long score; // 得分
	public String date; // 日期

	public ScoreRecord(ScoreManager manager) {
	}

	@Override
	public final boolean equals(Object object) {
		if (object instanceof ScoreRecord) {
			// Equality uses rowId only, so the same database row compares equal whatever its other
			// fields.
			return ((ScoreRecord) object).rowId == this.rowId;
		} else
			return false;
	}

	@Override
	public final int hashCode() {
		// Hashes rowId alone, as equals compares it alone.
		return (int) (rowId ^ (rowId >>> 32));
	}

	@Override
	public final String toString() {
		// Fields are separated by two spaces.
		return userName + "  " + score + "  " + date;
	}
}

package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the monitor service's BannerInfo resource object, which can't be had here: the
 * system messages as pages (items) of lines, each line a list of string ids and a list of byte
 * messages in a char code, with the number of lines of each page. It holds the members that
 * ReceivedMessage reads, filled through the constructors.
 */
public class BannerInfo implements Serializable {
	private final int itemNum;
	private final BannerInfoList<BannerInfoItemCount> item_count_list;
	private final BannerInfoList<BannerInfoItem> item_list;

	public BannerInfo(int itemNum, List<BannerInfoItemCount> item_count_list, List<BannerInfoItem> item_list) {
		this.itemNum = itemNum;
		this.item_count_list = new BannerInfoList<BannerInfoItemCount>(item_count_list);
		this.item_list = new BannerInfoList<BannerInfoItem>(item_list);
	}

	public int getItemNum() {
		return itemNum;
	}

	public BannerInfoList<BannerInfoItemCount> getItem_count_list() {
		return item_count_list;
	}

	public BannerInfoList<BannerInfoItem> getItem_list() {
		return item_list;
	}

	/** The holder in which each list of the resource comes. */
	public static class BannerInfoList<T extends Serializable> implements Serializable {
		private final List<T> array;

		public BannerInfoList(List<T> array) {
			this.array = array;
		}

		public List<T> getArray() {
			return array;
		}
	}

	/** The number of lines of one page. */
	public static class BannerInfoItemCount implements Serializable {
		private final int itemCount;

		public BannerInfoItemCount(int itemCount) {
			this.itemCount = itemCount;
		}

		public int getItemCount() {
			return itemCount;
		}
	}

	/** One message: its lines. */
	public static class BannerInfoItem implements Serializable {
		private final BannerInfoList<BannerInfoLine> line_list;

		public BannerInfoItem(List<BannerInfoLine> line_list) {
			this.line_list = new BannerInfoList<BannerInfoLine>(line_list);
		}

		public BannerInfoList<BannerInfoLine> getLine_list() {
			return line_list;
		}
	}

	/** One line: string ids and byte messages, shown in turn. */
	public static class BannerInfoLine implements Serializable {
		private final BannerInfoList<BannerInfoId> id_list;
		private final BannerInfoList<BannerInfoMsg> msg_list;

		public BannerInfoLine(List<BannerInfoId> id_list, List<BannerInfoMsg> msg_list) {
			this.id_list = new BannerInfoList<BannerInfoId>(id_list);
			this.msg_list = new BannerInfoList<BannerInfoMsg>(msg_list);
		}

		public BannerInfoList<BannerInfoId> getId_list() {
			return id_list;
		}

		public BannerInfoList<BannerInfoMsg> getMsg_list() {
			return msg_list;
		}
	}

	/** A string id that the panel's string service resolves. */
	public static class BannerInfoId implements Serializable {
		private final int id;

		public BannerInfoId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/** A message given as bytes in one of CharCodeType's char codes. */
	public static class BannerInfoMsg implements Serializable {
		private final int charcode;
		private final BannerInfoList<BannerInfoMsgByte> msg;

		public BannerInfoMsg(int charcode, List<BannerInfoMsgByte> msg) {
			this.charcode = charcode;
			this.msg = new BannerInfoList<BannerInfoMsgByte>(msg);
		}

		public int getCharcode() {
			return charcode;
		}

		public BannerInfoList<BannerInfoMsgByte> getMsg() {
			return msg;
		}
	}

	/** One byte of a message. */
	public static class BannerInfoMsgByte implements Serializable {
		private final byte value;

		public BannerInfoMsgByte(byte value) {
			this.value = value;
		}

		public byte getByte() {
			return value;
		}
	}
}

/*
 * Holds monthly and total development counts plus a list of per-month Firm entries, each with a
 * month number, a system number and a month label. Firm is an inner class, so instances are made
 * through getFirm on an existing account.
 */
package asuper.yt.cn.supermarket.entity;

import java.util.List;

public class FirmAccount {
	private int devCountMonth;
	private int devCountTotal;
	private List<Firm> data;

	public int getDevCountMonth() {
		return devCountMonth;
	}

	public void setDevCountMonth(int devCountMonth) {
		this.devCountMonth = devCountMonth;
	}

	public int getDevCountTotal() {
		return devCountTotal;
	}

	public void setDevCountTotal(int devCountTotal) {
		this.devCountTotal = devCountTotal;
	}

	public List<Firm> getData() {
		return data;
	}

	public void setData(List<Firm> data) {
		this.data = data;
	}

	/**
	 * Returns a fresh, empty Firm tied to this account; it is not added to data, so the caller
	 * must put it into the list.
	 */
	public Firm getFirm() {
		return new Firm();
	}

	public class Firm {
		private int theMonth;
		private int sysNumber;
		private String month;

		public int getTheMonth() {
			return theMonth;
		}

		public void setTheMonth(int theMonth) {
			this.theMonth = theMonth;
		}

		public int getSysNumber() {
			return sysNumber;
		}

		public void setSysNumber(int sysNumber) {
			this.sysNumber = sysNumber;
		}

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		@Override
		public String toString() {
			return "Firm{" +
					"theMonth=" + theMonth +
					", sysNumber=" + sysNumber +
					", month='" + month + '\'' +
					'}';
		}
	}

	@Override
	public String toString() {
		return "FirmAccount{" +
				"devCountMonth=" + devCountMonth +
				", devCountTotal=" + devCountTotal +
				", data=" + data +
				'}';
	}
}

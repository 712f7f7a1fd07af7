package com.qihoo.haosou.core.view;

public interface PopupActions{
	/**
	 * CardMenuPopup passes action 1 for set-top and 2 for delete.
	 */
	public static interface ActionListener {
		/**
		 * @param action 目标方法（或其它)标识
		 * @param tag 用于区分同一类型的不同对象
		 */
		public void onAction(int action, String tag);
	}
}

package com.duoku.platform;

/*
 * Stand-in for the login and payment platform's callbacks.
 */
public class DkProCallbackListener {
	public interface OnExitChargeCenterListener {
		void doOrderCheck(boolean paid, String orderId);
	}

	public interface OnUserLogoutLister {
		void onUserLogout();
	}

	public interface OnLoginProcessListener {
		void onLoginProcess(int resultCode);
	}
}

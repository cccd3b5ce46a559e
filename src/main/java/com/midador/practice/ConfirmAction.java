/*
 * Callback run when the user confirms a prompt built by showConfirmDialog; a null callback is
 * allowed there.
 */
package com.midador.practice;

public interface ConfirmAction {

	void onConfirm();

}

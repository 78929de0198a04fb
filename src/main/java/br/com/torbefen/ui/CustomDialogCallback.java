/*
 * Yes and no handlers that CustomDialogUi calls from its confirmation buttons.
 */
package br.com.torbefen.ui;

public interface CustomDialogCallback {

	void yes();
	void no();
}

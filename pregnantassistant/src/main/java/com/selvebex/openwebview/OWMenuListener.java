/*
 * Callbacks from a menu: item chosen, or menu dismissed.
 */
package com.selvebex.openwebview;

public interface OWMenuListener {
	public void onItemClicked(OWMenuItemData itemData);

	public void onDismiss();
}

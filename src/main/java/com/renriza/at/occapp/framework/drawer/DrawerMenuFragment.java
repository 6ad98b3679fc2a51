/*
 * Drawer menu list fragment that only swaps in its own layout for the generic list fragment.
 */
package com.renriza.at.occapp.framework.drawer;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.list.GenericListFragment;

public class DrawerMenuFragment extends GenericListFragment {
	
	@Override
	protected int getLayoutId() {
		return R.layout.drawer_menu_list_layout;
	}
	
}

/*
 * Overrides addPages with four pages: GrabOrderFragment, RichManFragment, the voice room list and
 * MineFragment in its true mode. None of them passes needLogin, and no square page index is
 * recorded, so the search menu never appears here.
 */
package com.dd.vactor.activity;

import com.dd.vactor.R;
import com.dd.vactor.fragment.GrabOrderFragment;
import com.dd.vactor.fragment.MineFragment;
import com.dd.vactor.fragment.RichManFragment;
import com.dd.vactor.fragment.VoiceRoomListFragment;

/**
 * The vactor's main screen: the same frame as the user's, with the vactor's pages.
 */
public class VactorMainNavActivity extends MainNavActivity {

    @Override
    protected void addPages() {
        addPage(new GrabOrderFragment(), R.drawable.tab_grab, R.string.tab_grab, false);
        addPage(new RichManFragment(), R.drawable.tab_rich, R.string.tab_rich, false);
        addPage(VoiceRoomListFragment.newInstance(), R.drawable.tab_room, R.string.tab_room, false);
        addPage(MineFragment.newInstance(true), R.drawable.tab_mine, R.string.tab_mine, false);
    }
}

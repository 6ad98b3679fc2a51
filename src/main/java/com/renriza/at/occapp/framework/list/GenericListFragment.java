/*
 * A ListFragment whose layout comes from the subclass and which runs registered callbacks once its
 * view exists; a callback added while the fragment is visible also runs right away.
 */
package com.renriza.at.occapp.framework.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericListFragment extends ListFragment {
    private List<Runnable> listenerList;

    public GenericListFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Callbacks are never removed, so every stored one runs again each time the view is
        // created.
        runListeners();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract int getLayoutId();

    public void addOnCreationListener(Runnable listener) {
        if (listener == null) return;

        if (listenerList == null) listenerList = new ArrayList<>();

        listenerList.add(listener);

        // Runs the whole list, so callbacks added earlier run again as well.
        if (isVisible())
            runListeners();
    }

    private void runListeners() {
        if (listenerList != null)
            for (Runnable listener : listenerList) listener.run();
    }
}

/*
 * Connects the lock layout to a typed reference: inflate builds the view tree from
 * R.layout.activity_lock and hands it to bind. bind finds the one required Button, throws if it is
 * absent, and wraps it with the LinearLayout root.
 */
package com.talterex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talterex.app.R;

public final class ActivityLockBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button callButton;

    private ActivityLockBinding(LinearLayout rootView, Button callButton) {
        this.rootView = rootView;
        this.callButton = callButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityLockBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityLockBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed even though attach is false, so the inflater can build layout
        // params for the root from it. Attaching happens separately below, and a true flag with a
        // null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_lock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLockBinding bind(View rootView) {
        int id = R.id.callButton;
        Button callButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (callButton == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return new ActivityLockBinding((LinearLayout) rootView, callButton);
    }
}

package com.tencent.ysdk.shell;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The floating icon as FloatIconManager drives it. Edges: 0 left, 1 right, 2 top, 3 bottom.
 */
public interface IconView {
    View getView();

    int getViewWidth();

    int getViewHeight();

    int getEdge();

    void setEdge(int edge);

    /** 0 the built-in look, 1 the icon source's, 2 a picture loaded from a url. */
    int getSourceType();

    void setIconBitmap(Bitmap bitmap);

    void setRedPointVisible(boolean visible);

    void setDragHandler(IconDragHandler handler);

    void setLayoutUpdater(IconLayoutUpdater updater);

    void bindMenuConfig(MenuConfig config);

    /** The menu tab a click opens. */
    int getTargetTab();

    /** Non-zero once after the view's size changed. */
    int getLayoutChange();

    void updateState(boolean active, IconView view);

    void resetState();

    void onShown();

    void onMoveStart();

    void onMoveEnd();

    void hide();

    void restore();

    void refresh();
}

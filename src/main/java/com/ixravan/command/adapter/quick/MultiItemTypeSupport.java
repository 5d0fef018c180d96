/*
 * Lets a list adapter pick a layout and view type per item.
 */
package com.ixravan.command.adapter.quick;

public interface MultiItemTypeSupport<T> {
    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int position, T t);
}

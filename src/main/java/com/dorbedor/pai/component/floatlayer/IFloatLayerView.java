/*
 * Groups the callbacks for a float layer's delete, edit and rotate actions and its finger-down and
 * finger-up events under one nested listener.
 */
package com.dorbedor.pai.component.floatlayer;

/**
 * 浮层 View 的操作回调
 */
public interface IFloatLayerView {

    interface IOperationViewClickListener {
        void onDeleteClick();

        void onEditClick();

        void onRotateClick();

        /** 手指按下 */
        void onDownEvent();

        /** 手指抬起 */
        void onUpEvent();
    }
}

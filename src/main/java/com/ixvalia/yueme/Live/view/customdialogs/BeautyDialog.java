/*
 * Shows a full-width dialog pinned to the bottom of the screen that holds a seek bar for the live
 * video beauty filter. Each progress change is turned into a float and sent to the video
 * controller of the shared QavsdkControl context. The raw value is also kept so that a toast can
 * show it when the drag ends. init inflates the view that initView later reads, so init must run
 * first.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.ixvalia.yueme.R;

public class BeautyDialog extends BaseDialog {
    private View view;
    private SeekBar sb_beauty;
    /**
     * Last raw progress from the seek bar, kept so that onStopTrackingTouch can report it after
     * the drag ends.
     */
    int mBeautyRate;

    public BeautyDialog(Context context) {
        super(context);
    }

    @Override
    protected void setListener() {
        sb_beauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBeautyRate = progress;
                // fromUser is ignored, so changes made in code also reach the filter, just as each
                // step of a drag does.
                QavsdkControl.getInstance().getAVContext().getVideoCtrl().inputBeautyParam(getBeautyProgress(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                T.s("美颜度 " + mBeautyRate + "%");
            }
        });
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void initView() {
        sb_beauty = (SeekBar) view.findViewById(R.id.sb_beauty);
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_beauty, null);
        setContentView(view);

        // 获取对话框当前的参数值
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        params.width = dm.widthPixels; // 宽度
        params.height = (int) dip2px(100); // 高度
        params.gravity = Gravity.BOTTOM; // 底部
        dialogWindow.setAttributes(params);
    }

    // 将 0-100 的进度映射为 0-9 的美颜参数
    private float getBeautyProgress(int progress){
        Log.e("shixu", "progress: " + progress);
        // The multiplication is done in int before the float division, so progress 50 gives 450 /
        // 100f = 4.5.
        return progress * 9 / 100f;
    }
}

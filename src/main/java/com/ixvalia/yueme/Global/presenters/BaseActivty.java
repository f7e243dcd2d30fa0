/*
 * Abstract base activity that fixes the order in which its subclasses start up: onCreate stores
 * the instance in two static fields, then calls loadXml, initView, setListener and initData in
 * that order. It also offers title-bar helpers that look views up by id in the subclass layout.
 * Other shared behaviour: it hides the soft keyboard on pause, records a denied location
 * permission in shared preferences, and shows a toast when told the network is unavailable.
 */
package com.ixvalia.yueme.Global.presenters;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Global.receive.NetChangeReceiver;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.R;

public abstract class BaseActivty extends AppCompatActivity implements NetChangeReceiver.NetEvent{

    private static final String TAG = BaseActivty.class.getSimpleName();
    private OnItemClickListener listener ;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.listener = onItemClickListener;
    }

    /**
     * Overwritten by every onCreate of any subclass, so it holds the most recently created
     * activity, not necessarily the visible one.
     */
    private static  Context  context ;

    /**
     * Same object as context, returned by getEvent typed as a NetEvent.
     */
    private static NetChangeReceiver.NetEvent event ;

    TextView titlebar_title ,titlebar_menu;

    RelativeLayout titlebar_back ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        event = this;

        // The subclass hooks run in this fixed order after super.onCreate, so each one can rely on
        // the earlier ones having run.
        loadXml();

        initView();

        setListener();

        initData();

    }

    public static Context getContext()
    {
        return context;
    }

    public static NetChangeReceiver.NetEvent getEvent()
    {
        return event;
    }

    abstract protected void loadXml();

    abstract protected void initView() ;

    abstract protected void setListener();

    abstract protected void initData();

    /**
     * Looks the view up again on every call, so the current layout must contain titlebar_title.
     */
    protected void settext(String string)
    {
        titlebar_title = (TextView)findViewById(R.id.titlebar_title) ;
        titlebar_title.setText(string);
    }

    /**
     * The click handler calls listener without a check, so a non-null listener is required.
     */
    protected void setRightText( String string , final OnClickMenuListener listener){
        titlebar_menu = (TextView)findViewById(R.id.titlebar_menu);
        titlebar_menu.setVisibility(View.VISIBLE);
        titlebar_menu.setText(string);
        titlebar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickMenu();
            }
        });
    }

    /**
     * setRightText must run first because it assigns titlebar_menu. The drawable needs bounds
     * before setCompoundDrawables can show it, so its minimum size is used, and it sits left of
     * the text.
     */
    protected void setRightTextpicture(int resurces,  String string , OnClickMenuListener menuListener){
        setRightText(string,menuListener);
        Drawable drawable = getResources().getDrawable(resurces);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titlebar_menu.setCompoundDrawables(drawable, null, null, null);
        titlebar_menu.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.maintain_text_margin_left));

    }

    /**
     * The optional listener runs before finish while the activity is still alive; with null, a tap
     * only finishes the activity.
     */
    protected void setBackListener(@Nullable final OnTitleBarBackPressListener listener)
    {
        titlebar_back = (RelativeLayout)findViewById(R.id.rl_titlebar_back);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                {
                    listener.onTitleBarBackPress();
                }

                finish();
            }
        });
    }

    public interface OnTitleBarBackPressListener
    {
        void onTitleBarBackPress() ;
    }

    public interface  OnItemClickListener
    {
        void  onItemClick(ImageView imageView);

    }

    public interface OnClickMenuListener
    {
        void onClickMenu();
    }
    public  void showToast(String content)
    {
        T.s(content);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("save","1");
    }//保存数据

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState,
                                       PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);

    }

    //手动隐藏键盘
    @Override
    protected void onPause()
    {
        // peekDecorView gives null before the window has a decor view, and then there is no window
        // token to hide the keyboard from.
        View v = this.getWindow().peekDecorView();
        if (v != null )
        {
            InputMethodManager inputmanger = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        super.onPause();
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case Constants.REQUEST_LOCATION_PERMISSIONS :
                // The arrays can be empty when the permission dialog is interrupted, and only the
                // first entry is inspected.
                if (permissions.length > 0 && grantResults.length > 0) {
                    JWLog.e(TAG,permissions[0] + " is granted? " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                    if(grantResults[0] == PackageManager.PERMISSION_DENIED)// 没有权限
                    {
                        // A denial is stored as -1 under the location permission-group key; a
                        // grant writes nothing.
                        SharedPreferencesHelper.getInstance(this).putInt(Manifest.permission_group.LOCATION, -1);
                    }
                }


                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onNetChange(boolean isNetworkAvailable, int NetWorkType) {
        // Only loss of the network shows a toast; regaining it and the network type are ignored.
        if(!isNetworkAvailable)
        {
            showToast("当前网络不可用");
        }
    }
}

/*
 * A compound button that inflates my_image_view into itself and exposes its image, background and
 * a comment-count badge. The badge is shown by setTextCount and hidden only by setCountGo. Only
 * the two-argument constructor inflates the layout and binds the child views.
 */
package InternetRadio.all;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

public class MyImageBtn extends RelativeLayout {
    private RelativeLayout reaLayout;
    private ImageView imageView;
    public LinearLayout comment_layout;
    public TextView comment_count;

    public MyImageBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.my_image_view, this);
        imageView = (ImageView) findViewById(R.id.play_btn_real);
        comment_count = (TextView) findViewById(R.id.comment_count_btn);
        comment_layout = (LinearLayout) findViewById(R.id.comment_layout_btn);
        reaLayout = (RelativeLayout) findViewById(R.id.btn_layout);
    }

    /**
     * Does not inflate the layout, so the child fields stay null and the setters below need an
     * instance built by the other constructor.
     */
    public MyImageBtn(Context context) {
        super(context);
    }


    public void setImageResource(Context context, int resid) {
         CommUtils.setCacheImageResource(context, imageView, resid);
    }

    public void setBackGround(int resid) {
        // -1 is the "no background" value: it clears the drawable instead of loading a resource.
        if (resid == -1) {
            reaLayout.setBackgroundDrawable(null);
        } else {

            reaLayout.setBackgroundResource(resid);
        }
    }

    public void setTextCount(String count) {
        // Null, empty or "0" leaves the badge as it was rather than hiding it; for example
        // setTextCount("0") after setTextCount("5") still shows 5, so call setCountGo to hide.
        if (!TextUtils.isEmpty(count) && !count.equals("0")) {
            comment_layout.setVisibility(View.VISIBLE);
            comment_count.setText(count);
        }
    }

    public void setCountGo() {

        comment_layout.setVisibility(GONE);
    }

    public static final float BT_SELECTED[] = new float[]
            {1, 0, 0, 0, 0,
                    0, 0.47f, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    1, 0, 0, 0, 0};

}

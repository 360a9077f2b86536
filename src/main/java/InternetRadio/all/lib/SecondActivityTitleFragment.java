/*
 * Title bar for secondary screens. It inflates a back button, a title and an optional action
 * button, and once the activity exists it wires a pressed-background effect plus a back button
 * that finishes the activity. The host then calls the setters to set the title and to show or
 * configure the action button.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

/**
 * SecondActivityTitle Fragment
 */
public class SecondActivityTitleFragment extends BaseFragment{
    private ImageButton backBtn;
    private TextView titleText;
    private ImageButton commentBtn;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.secondactivity_title, null);
        backBtn = (ImageButton)view.findViewById(R.id.backBtn);
        titleText = (TextView)view.findViewById(R.id.titleText);
        commentBtn = (ImageButton)view.findViewById(R.id.all_comments);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // Listeners are attached here rather than in onCreateView, after the button fields have
        // been assigned.
        backListener();
    }

    private void backListener()
    {
        // One listener is shared by both buttons; its view argument is the button actually
        // touched, so each button swaps only its own background. Returning false lets the back
        // button's click listener still fire.
        View.OnTouchListener listener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    CommUtils.setViewBackgroundResource(view, R.drawable.comm_pressed);
                }
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    CommUtils.setViewBackgroundResource(view, R.drawable.comm_unpressed);
                }
                return false;
            }
        };
        commentBtn.setOnTouchListener(listener);
        backBtn.setOnTouchListener(listener);
       
        // 设置后退按钮的监听
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                ActivityUtils.finishActivity(getActivity());
            }
        });
    }
    /**
     * Each of these setters dereferences fields assigned in onCreateView, so they must be called
     * after the view is created.
     */
    public void  setCommentBtnVisible() {
    	commentBtn.setVisibility(View.VISIBLE);
    }
    /**
     * Setting a listener or an image also makes the comment button visible.
     */
    public void setCommentBtnListener(View.OnClickListener con) {
    	commentBtn.setVisibility(View.VISIBLE);
    	commentBtn.setOnClickListener(con);
    }
    public void setTitleText(String text) {
    	titleText.setText(text);
    }
    public void setImageButtonResource(int resid) {
    	commentBtn.setVisibility(View.VISIBLE);
    	commentBtn.setImageResource(resid);
    }
    
    public int getHeight() 
    {
        // View.getHeight returns 0 until the first layout pass has run.
        return backBtn.getHeight();
    }
}

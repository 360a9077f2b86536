/*
 * Previews an image Uri passed as the Intent data and lets the user confirm or back out. Confirm
 * returns that same Uri with RESULT_OK. Cancel finishes without calling setResult, so the caller
 * receives RESULT_CANCELED.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.soltetro.utils.ActivityUtils;

/**
 * 头像预览: 显示拍照或本地选择的图片(Intent的data), 确定时把该图片地址作为结果返回
 */
public class ShowHeadImageActivity extends BaseFragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_head_image);
        ((ImageView) findViewById(R.id.headImage)).setImageURI(getIntent().getData());
        findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The result carries the incoming Uri unchanged, so the caller gets back exactly
                // the image it asked to preview.
                setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
                ActivityUtils.finishActivity(ShowHeadImageActivity.this);
            }
        });
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityUtils.finishActivity(ShowHeadImageActivity.this);
            }
        });
    }
}

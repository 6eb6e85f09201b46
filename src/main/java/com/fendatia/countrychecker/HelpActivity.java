/*
 * Shows an overlay that places a marker image at screen coordinates passed in the intent extras
 * center_x and center_y and closes on a tap. The marker is a square sized at 9% of screen height
 * and the arrow is 4% of screen height tall. A top margin on one row and the width of a spacer
 * shift the marker so its centre falls on the given point.
 */
package com.fendatia.countrychecker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HelpActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Intent intent = getIntent();
        // Missing extras default to 0, which puts the marker's centre at the left or top edge.
        int centerX = intent.getIntExtra("center_x", 0);
        int centerY = intent.getIntExtra("center_y", 0);

        // On a 1920-pixel-high screen this is 173 pixels.
        int maxHeight = App.koefHeight(0.09);
        ImageView img = (ImageView)findViewById(R.id.img_help_marker);
        ViewGroup.LayoutParams params = img.getLayoutParams();
        img.getLayoutParams().height = maxHeight;
        params.width = maxHeight;

        img = (ImageView)findViewById(R.id.img_help_arrow);
        img.getLayoutParams().height = App.koefHeight(0.04);

        // A top margin that centres the marker on centerY is applied when positive; a centre less
        // than half a marker below the top leaves the marker at the top edge.
        int margin = centerY - findViewById(R.id.img_help_marker).getLayoutParams().height / 2;
        if (margin > 0) {
            LinearLayout line = (LinearLayout) findViewById(R.id.ll_line);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(0, margin, 0, 0);
            line.setLayoutParams(linearParams);
        }

        // The spacer's width is centerX minus half the marker width: for centerX 540 and a
        // 173-pixel marker it is 540 - 86 = 454.
        margin = centerX - findViewById(R.id.img_help_marker).getLayoutParams().width / 2;
        findViewById(R.id.ll_x).getLayoutParams().width = margin;

        // обработчики на кнопки
        findViewById(R.id.LinearLayout1).setOnClickListener(this);
        App.overrideFonts(findViewById(R.id.LinearLayout1), App.koefHeight(0.035));

    }
    @Override
    public void onClick(View v) {
        // Any tap on the root layout closes the overlay.
        this.finish();
    }
}

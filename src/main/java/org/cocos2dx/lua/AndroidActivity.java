/*
 * Opens AppActivity once the base class's startup step has run, then finishes itself so it leaves
 * the back stack.
 */
package org.cocos2dx.lua;

import android.content.Intent;

import com.pritatia.game.common.activities.GameActivity;

public class AndroidActivity extends GameActivity {
    @Override
    protected void startAppActivity() {
        super.startAppActivity();

        Intent intent = new Intent(this, AppActivity.class);

        startActivity(intent);
        finish();
    }
}

// Stand-in for the Zopim chat SDK (com.zopim.android:sdk), which no reachable registry serves: the
// chat screen. With no chat service it shows who would be chatting and that chat is unavailable,
// and finishes with RESULT_CANCELED on back. Needs an <activity> entry in the manifest.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Chat");
        StringBuilder text = new StringBuilder("Chat is unavailable at the moment.");
        VisitorInfo visitor = ZopimChat.getVisitorInfo();
        if (visitor != null && visitor.getName() != null) {
            text.append("\n\n").append(visitor.getName());
            if (visitor.getEmail() != null) {
                text.append("\n").append(visitor.getEmail());
            }
            if (visitor.getPhoneNumber() != null) {
                text.append("\n").append(visitor.getPhoneNumber());
            }
        }
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setText(text);
        setContentView(message);
        setResult(RESULT_CANCELED);
    }
}

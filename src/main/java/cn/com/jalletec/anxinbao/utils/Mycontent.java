/*
 * Watches a content URI, and on each change reads one row from the SMS inbox and sends the first
 * five-digit run in its body to the handler as a message with what 1.
 */
package cn.com.jalletec.anxinbao.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Mycontent extends ContentObserver {
    Cursor cursor;
    Context mcontext;
    Handler mhandler;

    public Mycontent(Context context, Handler handler) {
        // Passing the handler to the superclass makes onChange run on that handler's thread.
        super(handler);
        mcontext = context;
        mhandler = handler;
    }



    /**
     * uri内容改变时的回调方法
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Notifications for the raw URI are ignored, and only other changes trigger the inbox
        // query.
        if (uri.toString().equals("content://sms/raw")) {
            return;
        }
        Uri inboxUri = Uri.parse("content://sms/inbox");
        // 查询收件箱短信
        cursor = mcontext.getContentResolver().query(inboxUri, null, null, null, null);
        StringBuilder smsbuilder = new StringBuilder();
        // Only the row the cursor first moves to is read; an empty inbox has none.
        if (!cursor.moveToNext()) {
            return;
        }
        smsbuilder.append("body=" + cursor.getString(cursor.getColumnIndex("body")));
        //匹配5位数字验证码
        Pattern pattern = Pattern.compile("[0-9]{5}");
        Matcher matcher = pattern.matcher(smsbuilder.toString());
        if (matcher.find()) {
            // 获得5位数验证码
            String getCode = matcher.group(0);
            Message msg = mhandler.obtainMessage(1, getCode);
            mhandler.sendMessage(msg);
        }
    }
}

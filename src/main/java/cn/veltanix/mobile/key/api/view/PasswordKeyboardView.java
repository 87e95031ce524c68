/*
 * A six-digit password pad that keeps the password only interleaved with random digits. The
 * twelve-character totalNum starts as random digits, each pressed digit overwrites the next slot
 * taken from PIN_PLACES, and the num10 button puts a random digit back into the last filled slot.
 * The six TextView boxes only show a dot per entered digit, and OnCompleteListener fires when the
 * sixth digit lands. The password is then read back from getTotalNum at those same positions.
 */
package cn.veltanix.mobile.key.api.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.veltanix.mobile.key.sdk.R;

import java.security.SecureRandom;

/**
 * 安全口令键盘：六位数字口令，输入的数字按固定位置混入 12 位随机数字串中
 */
public class PasswordKeyboardView extends LinearLayout implements View.OnClickListener {

    /**
     * 输入完成监听
     */
    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * 第 1~6 位口令在数字串中的位置
     */
    private static final int[] PIN_PLACES = {0, 6, 9, 8, 10, 11};
    private static final int[] NUM_IDS = {R.id.key_enter_btn_num0, R.id.key_enter_btn_num1,
            R.id.key_enter_btn_num2, R.id.key_enter_btn_num3, R.id.key_enter_btn_num4,
            R.id.key_enter_btn_num5, R.id.key_enter_btn_num6, R.id.key_enter_btn_num7,
            R.id.key_enter_btn_num8, R.id.key_enter_btn_num9};
    private static final int[] BOX_IDS = {R.id.custom_key_textView_pwd1, R.id.custom_key_textView_pwd2,
            R.id.custom_key_textView_pwd3, R.id.custom_key_textView_pwd4,
            R.id.custom_key_textView_pwd5, R.id.custom_key_textView_pwd6};

    private final SecureRandom random = new SecureRandom();
    /**
     * Always full length, so getTotalNum returns 12 digits even before any key is pressed.
     */
    private final char[] totalNum = new char[12];
    private final TextView[] boxes = new TextView[BOX_IDS.length];
    /**
     * Number of digits entered, 0 to 6; it is also the index of the next box and of the next
     * PIN_PLACES slot.
     */
    private int count = 0;
    private OnCompleteListener onCompleteListener;

    public PasswordKeyboardView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_key_enter, this);
        for (int i = 0; i < NUM_IDS.length; i++) {
            findViewById(NUM_IDS[i]).setOnClickListener(this);
        }
        findViewById(R.id.key_enter_btn_num10).setOnClickListener(this);
        for (int i = 0; i < BOX_IDS.length; i++) {
            boxes[i] = (TextView) findViewById(BOX_IDS[i]);
        }
        for (int i = 0; i < totalNum.length; i++) {
            totalNum[i] = randomDigit();
        }
    }

    public void setOnCompleteResultListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * @return 12 位数字串，口令依次位于第 0、6、9、8、10、11 位，其余为随机数字
     */
    public String getTotalNum() {
        return new String(totalNum);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.key_enter_btn_num10) {
            if (count > 0) {
                count--;
                // Re-randomizes the freed slot, so a deleted digit leaves no trace in the string.
                totalNum[PIN_PLACES[count]] = randomDigit();
                boxes[count].setText("");
            }
            return;
        }
        // Digits after the sixth are ignored, which also keeps onComplete from firing again until
        // a digit is deleted.
        if (count >= PIN_PLACES.length) {
            return;
        }
        for (int i = 0; i < NUM_IDS.length; i++) {
            if (NUM_IDS[i] == v.getId()) {
                // Example: typing 1 2 3 4 5 6 sets positions 0, 6, 9, 8, 10 and 11 to '1' through
                // '6'; reading those positions in that order gives back "123456".
                totalNum[PIN_PLACES[count]] = (char) ('0' + i);
                boxes[count].setText("●");
                count++;
                break;
            }
        }
        if (count == PIN_PLACES.length && onCompleteListener != null) {
            onCompleteListener.onComplete();
        }
    }

    private char randomDigit() {
        return (char) ('0' + random.nextInt(10));
    }
}

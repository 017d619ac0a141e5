/*
 * Cleans up the amount typed into LianDongChargeActivity as it changes, based on the activity's
 * current actionType: a withdraw amount may carry up to two decimals, and a charge amount is cut
 * to whole units. Every edit made to the Editable here calls afterTextChanged again, so each rule
 * keeps applying until the text stops changing.
 */
package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import java.text.DecimalFormat;

final class LianDongChargeTextWatcher implements TextWatcher
{
    final LianDongChargeActivity activity;
    DecimalFormat format;

    LianDongChargeTextWatcher(LianDongChargeActivity activity)
    {
        super();
        this.activity = activity;
        format = new DecimalFormat("##");
    }

    public final void afterTextChanged(Editable editable)
    {
        Log.v("LianDongChargeActivity", (new StringBuilder("s:")).append(editable.toString()).toString());
        String s = editable.toString();
        switch(activity.actionType)
        {
        case LianDongChargeActivity.ActionType.DRAW: // 2
            // A leading 0 followed by a digit is corrected: 00 becomes 0 and 05 becomes 5, while
            // 0.5 is left alone.
            if(s.startsWith("0") && s.length() > 1 && !".".equals((new StringBuilder()).append(s.charAt(1)).toString()))
                if("0".equals((new StringBuilder()).append(s.charAt(1)).toString()))
                {
                    editable.clear();
                    editable.append("0");
                } else
                {
                    s = s.replaceAll("^(0+)", "");
                    editable.clear();
                    editable.append(s);
                }
            // A lone dot becomes 0., so an amount such as 0.5 can be typed starting from the dot.
            if(s.startsWith(".") && s.length() == 1)
            {
                editable.clear();
                editable.append("0.");
            }
            if(s.contains("."))
            {
                // A second dot typed at the end is dropped, so 1.2. becomes 1.2.
                if(s.endsWith(".") && s.substring(0, s.length() - 1).contains("."))
                {
                    editable.delete(s.length() - 1, s.length());
                } else
                {
                    int dot = s.indexOf(".");
                    // More than two digits after the dot are cut: in 1.234 the dot is at 1 and 5 -
                    // 1 = 4 > 3, leaving substring(0, 4), which is 1.23.
                    if(s.length() - dot > 3)
                    {
                        String twoDecimals = s.substring(0, dot + 3);
                        editable.replace(0, editable.length(), twoDecimals);
                    }
                }
            }
            break;

        case LianDongChargeActivity.ActionType.CHARGE: // 1
            // Charge amounts are whole numbers: 007 becomes 7, a lone 0 becomes empty, and 12.5 is
            // cut to 12.
            if(s.startsWith("0"))
            {
                s = s.replaceAll("^(0+)", "");
                editable.clear();
                editable.append(s);
            }
            if(s.contains("."))
            {
                s = s.substring(0, s.indexOf("."));
                editable.clear();
                editable.append(s);
            }
            if(editable.toString().equals(s))
                break;
            editable.replace(0, editable.length(), s);
            break;

        default:
            break;
        }
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}

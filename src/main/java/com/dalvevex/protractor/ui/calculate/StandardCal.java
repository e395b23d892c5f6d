package com.dalvevex.protractor.ui.calculate;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.protractor.BaseActivity;
import com.dalvevex.protractor.R;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Standard calculator. Every key calls onKey and its text is the key. The display shows the
 * expression as typed, then the result after "=".
 */
public class StandardCal extends BaseActivity {

    private static final char ADD = '+';
    private static final char MUL = '×';
    private static final char DIV = '÷';
    private static final String OPS = "+−×÷";
    private final StringBuilder expr = new StringBuilder();
    private TextView cal_display;
    private boolean resultShown;
    private boolean error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standard_cal_layout);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText(R.string.cal_title);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        cal_display = findViewById(R.id.cal_display);
        cal_display.setText("0");
    }

    public void onKey(View v) {
        String key = ((TextView) v).getText().toString();
        boolean afterResult = resultShown;
        resultShown = false;
        if (error) {
            // After an error the next key starts afresh.
            error = false;
            expr.setLength(0);
        }
        int len = expr.length();
        char last = len > 0 ? expr.charAt(len - 1) : 0;
        if ("C".equals(key)) {
            expr.setLength(0);
        } else if ("DEL".equals(key)) {
            if (len > 0) {
                expr.deleteCharAt(len - 1);
            }
        } else if ("=".equals(key)) {
            if (len > 0) {
                try {
                    String result = calculate(OPS.indexOf(last) >= 0 ? expr.substring(0, len - 1) : expr.toString());
                    expr.setLength(0);
                    expr.append(result);
                    resultShown = true;
                } catch (ArithmeticException | NumberFormatException e) {
                    // Division by zero, or a lone "-" left of a negative result.
                    error = true;
                    cal_display.setText(R.string.cal_error);
                    return;
                }
            }
        } else if (OPS.contains(key)) {
            // An operator right after another replaces it; none starts the expression.
            if (OPS.indexOf(last) >= 0) {
                expr.setCharAt(len - 1, key.charAt(0));
            } else if (len > 0) {
                expr.append(key);
            }
        } else {
            // A digit or the point right after a result starts a new expression.
            if (afterResult) {
                expr.setLength(0);
            }
            if (".".equals(key)) {
                int start = expr.length();
                while (start > 0 && OPS.indexOf(expr.charAt(start - 1)) < 0) {
                    start--;
                }
                if (start == expr.length()) {
                    expr.append('0');
                }
                if (expr.indexOf(".", start) < 0) {
                    expr.append('.');
                }
            } else {
                expr.append(key);
            }
        }
        cal_display.setText(expr.length() == 0 ? "0" : expr);
    }

    /**
     * Evaluates numbers joined by the four operators, × and ÷ before + and −: each product is
     * gathered in term and added to sum at the next + or − (or at the end). A leading "-" belongs
     * to the number (a negative result typed on). The result is rounded to 12 significant digits,
     * fewer than a division keeps, so 1 ÷ 3 × 3 gives 1. Throws ArithmeticException on a division
     * by zero.
     */
    private static String calculate(String s) {
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal term = null;
        char addOp = ADD;
        char mulOp = MUL;
        int i = 0;
        while (i < s.length()) {
            int j = i;
            while (j < s.length() && OPS.indexOf(s.charAt(j)) < 0) {
                j++;
            }
            BigDecimal n = new BigDecimal(s.substring(i, j));
            if (term == null) {
                term = n;
            } else if (mulOp == MUL) {
                term = term.multiply(n);
            } else {
                term = term.divide(n, MathContext.DECIMAL64);
            }
            char op = j < s.length() ? s.charAt(j) : ADD;
            if (op == MUL || op == DIV) {
                mulOp = op;
            } else {
                sum = addOp == ADD ? sum.add(term) : sum.subtract(term);
                term = null;
                addOp = op;
            }
            i = j + 1;
        }
        return sum.round(new MathContext(12)).stripTrailingZeros().toPlainString();
    }
}

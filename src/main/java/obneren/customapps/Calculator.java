/*
 * Runs a floating calculator window whose keys build an expression string, evaluate it after each
 * digit and show a running result beneath it. Key presses go through onClick to updateInput,
 * appendOperator, computeResult or deleteLast. These share currentInput, lastResult, resetInput
 * and the fraction field that evaluateExpression writes. evaluateExpression parses the text into
 * the operands and opCodes stacks and folds them by precedence; fraction then decides whether a
 * result is shown as a whole number or with decimals. Window size and position come from default
 * shared preferences keyed by window id.
 */
package obneren.customapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.AppSettings;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.util.Stack;

public class Calculator extends StandOutWindow implements View.OnClickListener, View.OnLongClickListener
{
    private View rootView;
    private int windowId ;
    private int screenWidth , screenHeight;
    private String tag = "Calculator";
    private TextView zeroButton,oneButton,twoButton,threeButton,fourButton,fiveButton,sixButton,sevenButton,eightButton,nineButton,addButton,subButton,mulButton,divButton,delButton,display;
    private TextView dotButton;
    private TextView equalButton;
    private boolean pending = false;
    /**
     * The expression as typed, e.g. "12+3.5". updateInput and appendOperator add to it, deleteLast
     * trims it, "=" replaces it with the result, and a long press on delete clears it.
     */
    private String currentInput = "";
    private String buffer="";
    /**
     * Unlike operatorChars, this also holds '.', so checks against it stop an operator from
     * following another operator or a trailing dot.
     */
    private String operators = "+-*/.";
    private char[] operatorChars={'+','-','*','/'};
    /**
     * Written as a side effect of containsOperator.
     */
    private boolean hasOperator = false;
    /**
     * Text of the last evaluation; computeResult rounds and shows it, so "=" shows the value from
     * the most recent evaluation rather than evaluating again.
     */
    private String lastResult = "";
    /**
     * Parsed numbers and operators of the expression, kept as fields across calls of
     * evaluateExpression, with the rightmost item on top.
     */
    private Stack<Integer> opCodes = new Stack<Integer>();
    private Stack<Double> operands = new Stack<Double>();
    /**
     * Scratch stacks for one precedence pass, emptied back into the main stacks at the end of each
     * pass.
     */
    private Stack<Integer> tmpOpCodes = new Stack<Integer>();
    private Stack<Double> tmpOperands = new Stack<Double>();
    private TextView resultView;
    private Double windowWidth = 0.0, windowHeight= 0.0 ;
    private FrameLayout rootLayout;
    /**
     * Fractional part of the last evaluated result, result - floor(result); it is zero only for
     * whole values, so display code uses it to drop the decimals.
     */
    private double fraction;
    private Handler handler=null;
    /**
     * Set by "=" so the next digit or dot starts a new expression; an operator or delete clears it
     * so they extend the shown result.
     */
    private boolean resetInput = false;
    private batman.android.moveit.b.b_2 windowParams;
    private batman.android.moveit.a.a_2 windowManager;
    private AppSettings helper;

    /**
     * Returns the superclass flags with four more set by bitwise OR.
     */
    @Override
    public int a(int id) {
        return super.a(id) |
                batman.android.moveit.a.b_2.f |
                batman.android.moveit.a.b_2.n |
                batman.android.moveit.a.b_2.l |
                batman.android.moveit.a.b_2.a;
    }

    /**
     * Reads the saved width, height and position for this window id. Unsaved values fall back to
     * 80% of each screen side at x 30, y 100, e.g. 864 by 1536 pixels on a 1080 by 1920 screen.
     */
    @Override
    public StandOutWindow.b_2 a(final int id, batman.android.moveit.b.b_2 window) {
        windowParams = window;
        DisplayMetrics display = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;
        windowWidth = screenWidth*.80;
        windowHeight = screenHeight * .80;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int w = sharedPreferences.getInt("window_w_"+id, windowWidth.intValue());
        int h = sharedPreferences.getInt("window_h_"+id, windowHeight.intValue());
        int x= sharedPreferences.getInt("window_x_"+id, 30);
        int y = sharedPreferences.getInt("window_y_"+id, 100);
        return new b_2(id, w, h,x,y);
    }

    @Override
    public String a() {
        return getString(R.string.calculator);
    }

    /**
     * Inflates the calculator layout into the window's root and wires every key to onClick, and
     * the delete key also to onLongClick; any exception during setup is logged and not rethrown.
     */
    @Override
    public void a(int id, FrameLayout root) {
        try
        {
            windowId = id;
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.calculator,root);
            rootLayout = root;

            zeroButton = (TextView)rootView.findViewById(R.id.zero);
            oneButton = (TextView)rootView.findViewById(R.id.one);
            twoButton = (TextView)rootView.findViewById(R.id.two);
            threeButton = (TextView)rootView.findViewById(R.id.three);
            fourButton = (TextView)rootView.findViewById(R.id.four);
            fiveButton = (TextView)rootView.findViewById(R.id.five);
            sixButton = (TextView)rootView.findViewById(R.id.six);
            sevenButton = (TextView)rootView.findViewById(R.id.seven);
            eightButton = (TextView)rootView.findViewById(R.id.eight);
            nineButton = (TextView)rootView.findViewById(R.id.nine);
            addButton = (TextView)rootView.findViewById(R.id.add);
            subButton = (TextView)rootView.findViewById(R.id.sub);
            mulButton = (TextView)rootView.findViewById(R.id.mul);
            divButton = (TextView)rootView.findViewById(R.id.div);
            delButton = (TextView)rootView.findViewById(R.id.del);
            display = (TextView)rootView.findViewById(R.id.tv_calc);
            dotButton = (TextView)rootView.findViewById(R.id.dot);
            equalButton = (TextView)rootView.findViewById(R.id.equal);
            resultView = (TextView)rootView.findViewById(R.id.tv_result);

            display.setMovementMethod(new ScrollingMovementMethod());
            zeroButton.setOnClickListener(this);
            oneButton.setOnClickListener(this);
            twoButton.setOnClickListener(this);
            threeButton.setOnClickListener(this);
            fourButton.setOnClickListener(this);
            fiveButton.setOnClickListener(this);
            sixButton.setOnClickListener(this);
            sevenButton.setOnClickListener(this);
            eightButton.setOnClickListener(this);
            nineButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
            divButton.setOnClickListener(this);
            subButton.setOnClickListener(this);
            mulButton.setOnClickListener(this);
            delButton.setOnClickListener(this);
            dotButton.setOnClickListener(this);
            equalButton.setOnClickListener(this);
            delButton.setOnLongClickListener(this);

            helper = AppSettings.getInstance(this);
            windowManager = batman.android.moveit.a.a_2.a();

            // Touches that reach the root itself are logged and consumed by returning true.
            rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.debug(tag,"id touched: " + id);
                    return true;
                }
            });

            WindowTagHelper.register(this, tag);
        }
        catch (Exception e)
        {
            Logger.error(tag,"createTouchView Exception: "+e);
        }
    }

    @Override
    public int b() {
        return R.drawable.ic_calculator_black_24dp;
    }

    @Override
    public void c(final int id, batman.android.moveit.b.b_2 window, View view, MotionEvent event) {
        Logger.debug(tag,"on resize");
    }

    /**
     * Sets the window's params in two steps: at once with 1f, 1f and 0, 0, then 10 ms later with
     * the scale from windowManager.f(id), capped at 1, and two values both taken from the size35dp
     * dimension.
     */
    @Override
    public void h(final int id) {
        o(id);
        final batman.android.moveit.b.b_2 w = q(id);

        batman.android.moveit.b.b_2.a_2 p = w.a();
        p.a(true, id, R.drawable.ic_calculator_black_24dp);
        p.b(1f, 1f).b(0, 0).a();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 params = w.a();
                float scale = windowManager.f(id);
                if (scale>1) scale= 1;
                params.a(1f, scale);
                params.a((int)getResources().getDimension(R.dimen.size35dp), (int)getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }

    /**
     * With reset false, it appends string, or replaces the input right after "=", and evaluates
     * again. With reset true it only stores string as the new input, which is how computeResult
     * puts the result in place.
     */
    private void updateInput(String string, boolean reset)
    {
        if(reset == false)
        {
            // Checked on the input before string is added, so the result line appears once
            // something follows an operator, e.g. typing 3 after "5+".
            hasOperator = containsOperator(currentInput);

            if(hasOperator == true)
                resultView.setVisibility(View.VISIBLE);
            else
                resultView.setVisibility(View.GONE);

            display.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size15));
            if(resetInput == true) {
                currentInput = string;
                resetInput = false;
            }
            else
                currentInput = currentInput + string;

            display.setText(currentInput);

            // A dot is not evaluated, as a number made only of a dot, as in "5+.", does not parse
            // as a double.
            if(!string.equals("."))
            {
                lastResult = evaluateExpression(currentInput);
                // Whole results are shown without ".0" or exponent, e.g. "8.0" as "8", "2.0E7" as "20000000".
                if (fraction != 0) {
                    resultView.setText(lastResult);
                } else
                    resultView.setText(new java.math.BigDecimal(lastResult).toBigInteger().toString());
            }
        }
        else
        {
            currentInput = string;
        }
    }

    /**
     * Returns whether string holds any of + - * /, with a dot not counting. It also stores the
     * answer in hasOperator, and an empty string gives false.
     */
    private boolean containsOperator(String string) {
        for(int i = 0;i<operatorChars.length;i++)
        {
            boolean subResult = string.contains(""+operatorChars[i]);
            if(subResult == true)
            {
                hasOperator = true;
                break;
            }
            else
                hasOperator = false;
        }

        return hasOperator;
    }

    /**
     * Adds an operator only after a digit: an empty input, or one ending in an operator or dot, is
     * left as it is, so "5+" followed by "*" stays "5+". The evaluation's return value is dropped,
     * though the call still updates fraction and the stacks.
     */
    private void appendOperator(String string)
    {
        display.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size15));
        if(currentInput.length() > 0 && operators.contains(""+currentInput.charAt(currentInput.length() -1)) == false) {
            currentInput = currentInput + string;
            evaluateExpression(currentInput);
        }
        display.setText(currentInput);
    }

    /**
     * Turns the last evaluated value into the new input: it rounds it to three decimals when it
     * has a fraction, writes it as plain digits, shows it in the larger font and hides the result
     * line. Example: after "10/3", lastResult "3.3333333333333335" becomes 3.333 and is shown as
     * "3.333".
     */
    private void computeResult()
    {
        resetInput = true;
        if(currentInput.length() > 0 && operators.contains(""+currentInput.charAt(currentInput.length() -1)) == false) {
            // round to three decimal places; a whole result needs none, and above 9.2e15 it would
            // pass the range of Math.round's long
            if (fraction != 0) lastResult = "" +  ((double) Math.round(Double.valueOf(lastResult) * 1000) / 1000);
            // Plain digits, as the shown result is edited and parsed again: "1.0E16" as
            // "10000000000000000", "3.3333333333E7" as "33333333.333".
            lastResult = fraction == 0 ? new java.math.BigDecimal(lastResult).toBigInteger().toString() : new java.math.BigDecimal(lastResult).toPlainString();
            display.setText(lastResult);
            // Stores the result as currentInput without evaluating it again, so a following
            // operator continues from it and a following digit replaces it.
            updateInput(lastResult, true);
            display.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size25));
            resultView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the last character and evaluates what remains, dropping a trailing operator or dot
     * first. For example, "12+3" becomes "12+" and "12" is evaluated; an empty input evaluates to
     * "0.0", which clears the result line.
     */
    private void deleteLast()
    {
        if(currentInput.length() > 0)
        {
            // Visibility is decided on the input as it will be after the deletion.
            if(containsOperator(currentInput.substring(0,currentInput.length() - 1)) == true )
                resultView.setVisibility(View.VISIBLE);
            else
                resultView.setVisibility(View.GONE);
        }
        else
            resultView.setVisibility(View.GONE);
        display.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size15));
        Logger.debug(tag,"String1 :"+currentInput.length());
        if(currentInput.length() > 0)
            currentInput = currentInput.substring(0,currentInput.length() - 1);
        Logger.debug(tag,"str :"+currentInput);

        String str2 = "";
        if(currentInput.length() > 0 && operators.contains(""+currentInput.charAt(currentInput.length() -1)) == false) {
            str2 = currentInput;
        }
        else if(currentInput.length() > 0)
        {
            str2 = currentInput.substring(0,currentInput.length() - 1);
        }
        lastResult = evaluateExpression(str2);
        // A fractional result is shown as is, a whole one as an integer and zero as empty text,
        // e.g. "7.5+2" deleted to "7.5+" shows 7.5, and "4*2+" deleted to "4*2" shows 8.
        if(fraction != 0 && lastResult.equals("0.0") == false)
            resultView.setText(lastResult);
        else {
            if(fraction == 0)
                resultView.setText(new java.math.BigDecimal(lastResult).toBigInteger().toString());
            if(lastResult.equals("0.0"))
                resultView.setText("");
        }
        display.setText(currentInput);
    }

    // Evaluates by precedence: division, then multiplication, then addition;
    // subtraction is turned into addition of negative operands.
    private String evaluateExpression(String fullString)
    {
        int[] opcodes = {'/','*','+'};
        Double result=0.0;
        String temp="";
        // The leading 0 makes an empty input evaluate to 0 and does no harm in front of the first
        // number, as "012" parses as 12.
        fullString = "0" + fullString;
        // After this, "8-3" reads "08+-3": each minus becomes a sign on the next operand, and only
        // + * / remain as operators.
        fullString = fullString.replaceAll("-","+-");
        int opCode = 0;
        for(int j =0;j < fullString.length(); j++){
            opCode = fullString.charAt(j);
            // temp is empty here, as every minus now follows the '+' inserted above.
            if(opCode == '-')
                temp = "-" + temp;
            else if(opCode == '+' || opCode == '*' || opCode == '/' ){
                // Each operator closes the number before it; pushing left to right leaves the
                // rightmost number and operator on top.
                operands.push(Double.parseDouble(temp));
                opCodes.push(opCode);
                temp = "";
            }
            else
                temp = temp + fullString.charAt(j);

        }
        Logger.debug(tag,"temp value: "+temp);
        // The last number is pushed unless nothing or only a sign follows the last operator, as in
        // "5+" or "5-".
        if(temp.length() > 0 && temp.equals("-") == false)
            operands.push(Double.parseDouble(temp));
        boolean decreaseI = false;
        // One pass per precedence level, in the order of opcodes. Each pass pops pairs from the
        // right: a pair with another operator is set aside with its right operand, and the left
        // operand goes back so it can pair with the next operator. The first match is combined,
        // and decreaseI repeats the pass until none is left. Example: in "08+-3*2" the * pass
        // gives 8 and -6, then the + pass gives 2.
        for(int i=0;i<3;i++){
            decreaseI = false;
            while(opCodes.isEmpty() == false && operands.size()>=2){
                opCode = opCodes.pop();
                Double operand2 = operands.pop();
                Double operand1 = operands.pop();
                if(opCode == opcodes[i]){

                    // In a/b/c the rightmost b/c is taken as b*c, so a/(b*c) gives (a/b)/c: 8/4/2 = 1.
                    if(i==0) tmpOperands.push(!operands.isEmpty() && opCodes.peek() == opcodes[0] ? operand1*operand2 : operand1/operand2);
                    else if(i==1) tmpOperands.push(operand1*operand2);
                    else if(i==2) tmpOperands.push(operand1+operand2);
                    decreaseI = true;
                    break;
                }
                else{
                    tmpOperands.push(operand2);
                    operands.push(operand1);
                    tmpOpCodes.push(opCode);
                }
            }
            // Popping the set-aside items back restores their left-to-right order, since they were
            // reversed twice.
            while(tmpOperands.isEmpty() == false)
                operands.push(tmpOperands.pop());
            while(tmpOpCodes.isEmpty() == false)
                opCodes.push(tmpOpCodes.pop());
            if(decreaseI) i--;
        }
        // The one remaining operand is the value.
        result = operands.pop();
        // Examples: 7.25 gives 0.25, -2.5 gives 0.5 as floor is -3, and 8 gives 0.
        fraction = result - Math.floor(result);
        Logger.debug(tag,"Result Decimal :"+fraction);
        return String.valueOf(result);
    }

    /**
     * Routes each key: digits and dot go to updateInput, operators to appendOperator, "=" to
     * computeResult and delete to deleteLast.
     */
    @Override
    public void onClick(View v) {
        boolean operatorFlag= false;
        switch(v.getId()){
            case R.id.zero:updateInput("0",false);break;
            case R.id.one:updateInput("1",false);break;
            case R.id.two:updateInput("2",false);break;
            case R.id.three:updateInput("3",false);break;
            case R.id.four:updateInput("4",false);break;
            case R.id.five:updateInput("5",false);break;
            case R.id.six:updateInput("6",false);break;
            case R.id.seven:updateInput("7",false);break;
            case R.id.eight:updateInput("8",false);break;
            case R.id.nine:updateInput("9",false);break;
            // A second dot in one number is ignored, as "3..5" is no number; after "=" a dot starts a new one.
            case R.id.dot:if(resetInput || !currentInput.replaceAll(".*[-+*/]", "").contains("."))updateInput(".",false);break;
            case R.id.add:appendOperator("+");operatorFlag = true;break;
            case R.id.sub:appendOperator("-");operatorFlag = true;break;
            case R.id.mul:appendOperator("*");operatorFlag = true;break;
            case R.id.div:appendOperator("/");operatorFlag = true;break;
            case R.id.equal:computeResult();break;
            case R.id.del:deleteLast();operatorFlag = true;break;
        }
        // An operator or delete after "=" keeps working on the shown result, so the next digit
        // extends it instead of replacing it.
        if(operatorFlag == true)
            resetInput = false;
    }

    /**
     * A long press on delete clears the input, display and result line. Returning true marks the
     * long click as handled, so Android does not also deliver it as a click.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean flag = true;
        switch(v.getId())
        {
            case R.id.del:{ display.setText("");resultView.setText("");currentInput = "";flag = true;}break;
        }
        return flag;
    }
}

/*
 * Keeps a hashtag field's text as space-separated words beginning with "#". It does this by
 * rewriting the text inside onTextChanged and writing it back with setText. previousText holds the
 * last rewritten text, so the callback echoing that setText finds no change and returns early.
 * afterTextChanged then highlights tags through AppUtils, reports the text to an optional
 * ReplyActionListener and places the cursor from pendingSelection, prefixPending and
 * appendPending, which onTextChanged sets just before. Focus puts a lone "#" into an empty field
 * and removes it on blur. Enter key events are consumed and the selection action mode never opens.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.StyleableIds;
import norraren.app.futurepia.messenger.callback.ReplyActionListener;
import norraren.app.futurepia.messenger.callback.TouchListener;
import norraren.app.futurepia.messenger.callback.ViewToggleListener;
import norraren.app.futurepia.messenger.util.AppUtils;

public class FPEditTextForFeed extends LinearLayout implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener {
    private EditText				editText = null;

    /**
     * Last normalized text, or whatever setBeforeTxt stored. Each new text is compared with it to
     * spot echoes of the class's own setText and to tell deletions from insertions.
     */
    private String					previousText = null;
    /**
     * Copy of the latest normalized text. It stays null until onTextChanged completes a
     * normalization, and while it is null afterTextChanged does nothing.
     */
    private String					draftKey = null;

    private ReplyActionListener		changeHandler = null;
    private ViewToggleListener 		focusHandler = null;

    /**
     * True when the new text is shorter than previousText. It switches the word-repair loop to its
     * deletion rules and stops afterTextChanged from jumping to the end after a trailing "#".
     */
    private boolean					replacing = false;
    private boolean 					prefixPending = false;
    private boolean 					appendPending = false;
    /**
     * Set by onFocusChange just before it clears a lone "#", so onTextChanged accepts that one
     * deletion instead of restoring the "#"; cleared after one use.
     */
    private boolean 					suppressReset = false;
    /**
     * Set right before the class writes its own rewrite, so the echo callback with unchanged text
     * skips the cursor bookkeeping once.
     */
    private boolean 					ignoreNextChange = false;

    private int 						cursorPosition = 0;
    /**
     * Index afterTextChanged should move the cursor to, or -1 to leave the cursor where the edit
     * put it.
     */
    private int 						pendingSelection = 0;

    public FPEditTextForFeed(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }


    @Override
    public void onClick(View v)
    {
        if ( v.getId() == R.id.fp_clear )
        {
            editText.setText("");
        }
    }

    private void initView(Context context, AttributeSet attrs)
    {

        View view = LayoutInflater.from(context).inflate(R.layout.view_feed_edittext, null);
        addView(view);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editText = (EditText)this.findViewById(R.id.fp_edit);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        // The callback returns false from onCreateActionMode, so selecting text never opens the
        // cut, copy and paste bar.
        editText.setCustomSelectionActionModeCallback(new SelectionCallback());
        this.findViewById(R.id.fp_clear).setOnClickListener(this);

        editText.setOnKeyListener(new OnKeyListener() {
            // 엔터 키 입력은 무시
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true for both the down and up events of Enter, so the EditText never
                // handles them; every other key falls through with false.
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_ENTER:
                        return true;
                }
                return false;
            }
        });

        if ( attrs != null )
        {
            readAttributes( context, attrs );
        }
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableIds.sevenAttrs);

        String p = styledAttrs.getString(0);
        String t = styledAttrs.getString(4);
        // Index 2 is the maximum length (1000 when absent) and index 3 the maximum line count (100
        // when absent). The input-type code is not read here, so setInputType applies only when
        // called directly.
        int m = styledAttrs.getInt(2, 1000);
        int n = styledAttrs.getInt(3, 100);

        // -----------------------------------
        // Init
        // -----------------------------------
        editText.setHint( p );

        // The initial text passes through onTextChanged while previousText is still null, so no
        // echo or deletion rule applies to it.
        if ( t != null && !t.isEmpty() ) {
            editText.setText( t );
        }

        setMaxLength( m );
        setMaxLines( n );
    }

    // 텍스트 선택 시 액션 모드를 띄우지 않음
    private class SelectionCallback implements ActionMode.Callback {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {

        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        setSelected( hasFocus );

        Editable t = editText.getText();

        if ( hasFocus )
        {
            // The "#" written here goes through onTextChanged, which leaves it unchanged and
            // stores it as previousText; the cursor is then placed after it.
            if ( t.length() == 0 )
            {
                editText.setText("#");
                editText.setSelection(editText.getText().toString().length());
            }
        }
        else
        {
            // Leaving the field with only the placeholder "#" empties it. suppressReset lets
            // onTextChanged accept that deletion, and previousText stays "#", so the next focus's
            // "#" counts as an echo.
            if (t.toString().equals("#"))
            {
                suppressReset = true;
                editText.setText("");
            }
        }

        if ( focusHandler != null )
        {
            // Passes the inner EditText, not this layout, as the toggled view.
            focusHandler.onViewToggled(editText, hasFocus);
        }
    }

    public void setText(String text)
    {
        this.editText.setText( text );
    }

    public String getText()
    {
        return this.editText.getText().toString();
    }

    public void setHint(String hint)
    {
        this.editText.setHint( hint );
    }

    /**
     * Only code 0, multi-line text, is handled; any other code leaves the input type unchanged.
     */
    public void setInputType(int inputType)
    {
        switch ( inputType )
        {
            case 0:
                editText.setInputType( InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE );
                break;
        }
    }

    public void setMaxLength(int length)
    {
        // Replaces every current filter with this single LengthFilter.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        editText.setFilters(FilterArray);
    }

    public void setMaxLines(int lines)
    {
        editText.setMaxLines(lines);
    }

    public void setEditTextChangeHandler( Context context )
    {
        if ( context instanceof ReplyActionListener )
        {
            changeHandler = (ReplyActionListener) context;
        }
    }

    public void setEditTextIsFocusedHandler( Context context )
    {
        if ( context instanceof ViewToggleListener )
        {
            focusHandler = (ViewToggleListener) context;
        }
    }

    /**
     * Unlike the Context overload, this one assigns directly, so passing null clears the handler.
     */
    public void setEditTextIsFocusedHandler( ViewToggleListener viewToggleListener){
        focusHandler = viewToggleListener;
    }

    public void setEditTextOnTouchListener(final TouchListener touchListener){
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // touchListener sees every touch. Returning false lets the EditText still handle
                // the touch for focus and cursor placement.
                touchListener.onTouch(view,motionEvent);
                return false;
            }
        });
    }

    public EditText getEditText(){
        return editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence sChar, int start, int beforeCount, int count) {
        if (sChar == null )
        {
            return;
        }

        // 삭제 방지
        if(previousText != null
                && previousText.equals("#")
                && sChar.toString().isEmpty()
                ) {

            // Text going from "#" to empty gets the "#" written back, unless onFocusChange asked
            // for the deletion through suppressReset.
            if ( suppressReset )
            {
                suppressReset = false;
            }
            else
            {
                // This setText re-enters onTextChanged with "#", which equals previousText and
                // only updates the selection bookkeeping.
                editText.setText(previousText);
            }

            return;
        }


        // Any other empty text is left as is, and previousText is not updated.
        if (sChar.length() == 0) {
            return;
        }

        String toNewChar = sChar.toString();
        String tagValue = "#";
        // The raw text is kept so that only a result differing from it is written back at the end.
        String origin = sChar.toString();



        // 바뀐게 없으면 처리 안함
        if (previousText != null
                && previousText.equals(toNewChar)) {
            // The first echo after a rewrite only clears the flag, leaving pendingSelection as the
            // rewrite set it for afterTextChanged.
            if ( ignoreNextChange )
            {
                // 이건 스킵한다.
                ignoreNextChange = false;
            }
            else
            {
                // For any other unchanged text, the stored selection moves into cursorPosition.
                // pendingSelection becomes 1 for a lone "#", putting the cursor after it, and -1
                // otherwise.
                cursorPosition = pendingSelection;

                if ( previousText.equals("#") && toNewChar.equals(tagValue) )
                {
                    pendingSelection = 1;
                }
                else
                {
                    pendingSelection = -1;
                }
            }

            return;
        }

        // 현재 커서 위치 저장
        cursorPosition = editText.getSelectionStart();


        // Both flags are reset on each change, so only the branches below that set them affect
        // this callback's afterTextChanged.
        prefixPending = false;
        appendPending = false;


        String lastChar = null;
        // lastChar exists from two characters up, lastTwoChar and secondLastChar from three; for
        // example, "#ab" gives "b", "ab" and "a".
        if ( toNewChar.length() > 1 )
        {
            lastChar =toNewChar.substring(toNewChar.length()-1);
        }

        String lastTwoChar = null;
        String secondLastChar = null;
        if ( toNewChar.length() > 2 )
        {
            lastTwoChar =toNewChar.substring(toNewChar.length()-2);
            secondLastChar = toNewChar.substring(toNewChar.length()-2, toNewChar.length()-1);
        }



        // 기본 기록 상황-----------------------
        if ( !toNewChar.equals("#") && toNewChar.equals(" ") )
        {
            // 앞부분 스페이스 제거
            // 앞부분 #으로 바꿀 준비를 미리 해둠

            toNewChar = toNewChar.substring(1, toNewChar.length());

            // Set Prefix
            prefixPending = true;

        }
        else if ( ( toNewChar.length() == 1
                && !toNewChar.equals("#")
                && !toNewChar.equals(" ") ) )
        {
            // 처음 입력된 글자를
            // #과 함께 인식한다.
            toNewChar = tagValue + toNewChar;

        }
        else if ( toNewChar.length() == 1
                && !toNewChar.equals("#")
                && toNewChar.equals(" ") )
        {
            // 처음 입력된 Space는
            // #뒤에 붙여준다.

            // Set Append
            appendPending = true;

            // 연속상황 진입
            toNewChar = "#";
        }
        else if ( toNewChar.equals("##")
                || toNewChar.equals("# ") )
        {
            // 해당상태는 피해야 한다.
            toNewChar = "#";
        }
        else if (lastChar != null && secondLastChar != null) {

            // Taken whenever the text has at least three characters and no earlier case matched. A
            // "#" added right after a non-space is dropped, so "#ab#" becomes "#ab".
            if ( lastChar.equals("#")
                    && !secondLastChar.equals(" "))
            {
                // 공백 뒤가 아닌 곳에 #이 추가된 경우
                // 추가된 #을 제거한다.

                toNewChar = toNewChar.substring(0, toNewChar.length()-1);
            }


            // A trailing space after grown or equal-length text starts the next tag: previousText
            // "#ab" and new "#ab " give "#ab #". When the text shrank, such as "#ab #" cut to "#ab
            // ", the space is removed, giving "#ab".
            if ( lastChar != null && lastChar.equals(" ")
                    && previousText != null && previousText.length() > 1 )
            {
                // #다음 글자에 스페이스가 입력된 경우 --> 새로운 #

                if ( previousText.length() <= toNewChar.length() )
                {
                    toNewChar += "#";
                }
                else
                {
                    toNewChar = toNewChar.substring( 0, toNewChar.length()-1 );
                }
            }

        }
        else if ( lastTwoChar != null && lastTwoChar.equals("##")
                && previousText.length() > 1 )
        {
            // ## 추가 상황을 피해야 함
            toNewChar = toNewChar.substring( 0, toNewChar.length()-1 );
        }
        else if ( lastTwoChar != null && lastTwoChar.equals("# ")
                && previousText.length() > 1 )
        {
            // "# " 추가 상황은 피해야 함
            toNewChar = toNewChar.substring( 0, toNewChar.length()-1 );
        }
        else if ( lastChar != null && lastChar.equals(" ")
                && previousText.length() > 1 )
        {
            // 마지막글자가 스페이스?

            if ( previousText.length() <= toNewChar.length() )
            {
                // The same trailing-space rule applied to text that reaches this branch.
                toNewChar += "#";
            }
            else
            {
                toNewChar = toNewChar.substring( 0, toNewChar.length()-1 );
            }
        }

        // 바뀐 글자 반영해야함 (## -> #치환작업 등)
        toNewChar = toNewChar.replace("# #", " #").replace("##", "#");

        // Tested after "# #" and "##" are collapsed but before "# " and double spaces are removed.
        // If one of these remains, the cursor should return to the typing position; otherwise -1
        // leaves it alone.
        if ( toNewChar.indexOf("##") > -1
                || toNewChar.indexOf("# ") > -1
                    || toNewChar.indexOf("  ") > -1  )
        {
            // 또는 스페이스가 있는 상태로 글자가 정리되고 있다.
            pendingSelection = cursorPosition;

        }
        else
        {
            pendingSelection = -1;
        }


        // For example, "# ab" becomes "#ab", and "#ab  #cd" becomes "#ab #cd".
        toNewChar = toNewChar.replace("# ", "#").replace("  ", " ");


        // 바뀐글자가 이전 글자의 갯수보다 적다면?
        // 지워진 경우다.
        // 이 경우는 복잡한 처리가 필요하다.
        if ( previousText != null && previousText.length() > toNewChar.length() )
        {
            // REMOVE CHAR MODE
            replacing = true;

            // On a deletion, the cursor returns to where the user deleted rather than following
            // the rewrite.
            pendingSelection = cursorPosition;
        }
        else
        {
            // INSERT CHARACTER
            replacing = false;
        }



        // 양쪽에 #이 중복된경우 처리
        StringBuilder result = new StringBuilder();
        // Consecutive spaces produce empty words, which both loops and the join below skip.
        String[] arrWords = toNewChar.split(" ");



        // Index of the word that gains a leading "#" while typing. The join turns it into a
        // character offset for pendingSelection; -1 means no such word.
        int moveCursor = -1;

        if ( replacing )
        {
            // 덜 수정하고 있는 상태

            for (int i=0; i < arrWords.length; i++) {
                // The loop repairs only the first word that needs it and then breaks. When
                // deleting the second tag's "#" from "#ab #cd", the result "#ab cd" splits into
                // "#ab" and "cd", and "cd" is glued onto the previous word, giving "#abcd".
                if (arrWords[i] != null && arrWords[i].length() != 0) {
                    String before = arrWords[i].substring(0, 1);
                    if (!before.equals("#")) {
                        // 앞부분이 #이 아닌 경우

                        if (i == 0) {
                            // 첫 단어인 경우
                            // 맨 앞에 #을 붙인다.
                            arrWords[i] = "#" + arrWords[i].trim();
                            break;
                        }
                        else {
                            // 앞 단어에 붙인다.
                            arrWords[i-1] = arrWords[i-1] + arrWords[i];
                            arrWords[i] = "";
                            break;
                        }
                    }
                    else {
                        // #으로 시작하는 단어인 경우
                        // 두개 이상의 #이 있는지 확인
                        int first = arrWords[i].indexOf("#");
                        // A word holding a second "#" is split before the last one, so "#a#b"
                        // becomes "#a #b".
                        int last = arrWords[i].lastIndexOf("#");
                        // 2개 이상으로 #이 있는 경우
                        if (first != last) {
                            // 마지막 # 앞에서 단어를 나눈다.
                            arrWords[i] = arrWords[i].substring(0, last) + " " + arrWords[i].substring(last, arrWords[i].length());
                            break;
                        }
                    }
                }
            }

        }
        else
        {
            // 새로 쓰고 있는 상태

            for (int i=0; i< arrWords.length; i++) {
                if (arrWords[i] != null && arrWords[i].length() != 0) {
                    String before = arrWords[i].substring(0, 1);
                    if (!before.equals("#")) {
                        // 앞부분이 # 문자열이 아닌경우

                        if (arrWords[i].indexOf("#") != -1) {
                            // 안에 #이 존재하는 경우

                            arrWords[i] = arrWords[i].substring(1, arrWords[i].length());
                            // A word that contains "#" without starting with it loses its first
                            // character. Typing "x" just before the "#" of "#ab #cd" gives "x#cd",
                            // which goes back to "#cd".
                            break;

                        }
                        else
                            // 안에 #이 없는 경우 ---------
                        {
                            // A word with no "#", such as "ab" in "ab cd", becomes "#ab". Only
                            // this first word is fixed in this pass.
                            arrWords[i] = "#" + arrWords[i].trim();   // 앞부분 공백으로 끝나는 경우가 있으므로 trim으로 공백제거
                            // 커서 위치를 다시 계산할 단어
                            moveCursor = i;
                            break;
                        }

                    }
                    else {
                        // #으로 시작하는 단어인 경우
                        // 두개 이상의 #이 있는지 확인
                        int first = arrWords[i].indexOf("#");
                        int last = arrWords[i].lastIndexOf("#");

                        // 2개 이상으로 #이 있는 경우
                        if (first != last) {
                            // 마지막 # 앞에서 단어를 나눈다.
                            arrWords[i] = arrWords[i].substring(0, last) + " " + arrWords[i].substring(last, arrWords[i].length());
                            break;
                        }
                    }
                }
            }

        }


        // 마지막으로 커서 Final Update 필요한 경우
        int pos = 0;

        // pos is the start offset of each kept word, counting one separator space per word. For
        // "#ab", "", "#cd", the word "#cd" starts at 4.
        for (int i=0; i< arrWords.length; i++){

            if (arrWords[i] != null && arrWords[i].length() != 0){
                if ( moveCursor == i )
                {
                    // 움직이려는 위치 저장
                    pendingSelection = pos;
                }
                result.append( arrWords[i] ).append(" ");
                pos += arrWords[i].length() + 1;
            }
        }

        // 바로 적용
        // Update Buffer
        String result2 = result.toString().trim().replace("  ", " ") ;
        // previousText is updated before setText, so the callback that setText triggers sees equal
        // text and returns early.
        previousText = result2;
        draftKey = previousText;

        if ( !origin.equals(result2) )
        {
            // setText runs this watcher again before returning, so the flag must be set first.
            ignoreNextChange = true;
            editText.setText(result2);
        }

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // null이면 동작 안함
        if ( draftKey == null )
        {
            return;
        }

        // hashtag draft 저장
        AppUtils.highlightHashTags(getContext(), draftKey, editText.getText());

        if ( changeHandler != null )
        {
            // Passes the text untrimmed.
            changeHandler.onReplyError(s.toString());
        }

        // Process Cursor Position
        String currentText = editText.getText().toString();
        int length = currentText.length();

        String lastHashTag = null;
        // Only texts of two or more characters are checked for a trailing "#", so a lone "#" never
        // forces the cursor here.
        if ( length > 1 )
        {
            lastHashTag = currentText.substring(length-1);
        }

        // # 입력일 경우 커서를 끝으로 보냄
        if ( lastHashTag != null
                && lastHashTag.equals("#")
                && !replacing )
        {
            // A trailing "#" added while typing puts the cursor after it, so "#ab #" gives
            // selection 5.
            editText.setSelection( length );
        }
        else if ( pendingSelection > length )
        {
            // 글자 길이보다 커질 수는 없다.
            editText.setSelection( length );
        }
        else if ( pendingSelection > -1 )
        {
            // 먼저 요청된 위치가 있는지 체크
            editText.setSelection( pendingSelection );
        }

        // Case : 첫 글자를 제외한 글자가 새롭게 입력된 경우
        if ( prefixPending )
        {
            // These run after the selection chosen above and override it: prefixPending sends the
            // cursor to the start, appendPending to the end.
            editText.setSelection( 0 );
        }
        else if ( appendPending )
        {
            // Append Config
            editText.setSelection( length );
        }
    }

    public void setHashTag(String tag) {
        if ( tag == null || tag.isEmpty() ) {
            return;
        }

        // The trimmed tag is appended with no separator. The resulting text is normalized by
        // onTextChanged before clearFocus runs its blur handling.
        String tmp = editText.getText() + tag.trim();

        // Only a blank tag on an empty field gives empty text, which is then left alone.
        if ( !tmp.isEmpty() ) {
            editText.setText( tmp );
            editText.clearFocus();
        }
    }

    public ArrayList<String> getHashTags()
    {
        ArrayList<String> rc = new ArrayList<>();

        String values = null;

        synchronized (this) {
            values = editText.getText().toString();
        }

        if ( values != null && !values.isEmpty() ) {
            // Cut Hashtags
            String[] parts = values.split(" ");

            for ( String part : parts ) {
                // Words keep their leading "#", and bare "#" words are skipped, so "#ab  # #cd"
                // yields "#ab" and "#cd".
                if ( part != null && !part.isEmpty() && !part.trim().equals("#") ) {
                    // Result
                    rc.add( part );
                }
            }
        }

        return rc;
    }

    public void setBeforeTxt(String beforeTxt) {
        // The next change is compared against this value. Text equal to it counts as an echo,
        // skipping normalization.
        previousText = beforeTxt;
    }

    public void setHashTags(List<String> tagRequired) {
        // A null list is ignored. An empty list produces empty text and also leaves the field
        // unchanged instead of clearing it. For example, "ab" and "cd" give "#ab #cd".
        if ( tagRequired == null ) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        for ( String tag : tagRequired ) {
            // Tags come without their "#" (as the feed lists them); each gets it back and they are
            // joined with single spaces. setText passes them through onTextChanged.
            sb.append( "#" ).append( tag.trim() ).append( " " );
        }

        String tmp = sb.toString().trim();

        if ( tmp != null && !tmp.isEmpty() ) {
            synchronized (this) {
                editText.setText( tmp );
            }

        }
    }
}

/*
 * Shows a sentence-insertion question: the passage text, the question text, the sentence to insert
 * in brackets, and a single-answer list whose options come from two string arrays. Picking or
 * clearing an option writes the user's answer straight into the question and tells the shared
 * listener whether Next may be enabled; submitting is left to the base class.
 */
package com.alsatia.toefl.ui.reading;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ChoiceData;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.view.ChoicesListView;
import com.alsatia.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SentenceInsertFragment extends ReadingQuestionFragment
{
    
    private TextView mQuestionText;
    private TextView mInsertArticleText;
    private TextView mSentenceView;
    private ChoicesListView mChoicesListView;
    
    public List< ChoiceData > mChoiceList = new ArrayList< ChoiceData >();
    
    @Override
    public boolean isFinishedAnswer()
    {
        // Once attached, the answer counts as finished exactly when a non-empty answer is stored;
        // before that the base class decides.
        if(isAdded())
        {
            return !StringUtil.isEmpty( mQuestion.getUserAnswer());
        }else{
            return super.isFinishedAnswer();
        }
    }
    
    @Override
    public void showAnswerResult()
    {
        super.showAnswerResult();
    }
    
    @Override
    public void submit( OnSubmitAnswerListener listener )
    {
        super.submit( listener );
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_reading_sentenceinsert;
    }

    @Override
    protected void initUI( View view )
    {
        // Cleared first so that recreating the view does not append a second set of choices.
        mChoiceList.clear();
        String[] tags = getResources().getStringArray( R.array.choices_tag );
        String[] contents = getResources().getStringArray( R.array.choices_content );
        // Tags and contents are paired by position, so the contents array must be at least as long
        // as the tags array.
        for( int i = 0; i < tags.length; i++ )
        {
            ChoiceData data = new ChoiceData( tags[i], contents[i] );
            // The option matching the stored answer is restored as checked, and marked right only
            // when the stored answer equals the official one.
            if( data.getChoiceTag().equals( mQuestion.getUserAnswer() ) )
            {
                data.setChecked( true );
                data.setRightOption( mQuestion.getSysAnswer().equals( mQuestion.getUserAnswer() ) );
            }
            mChoiceList.add( data );
        }
        mQuestionText = (TextView)view.findViewById( R.id.quest );
        mInsertArticleText = (TextView)view.findViewById( R.id.insert_arcticle );
        mSentenceView = (TextView)view.findViewById( R.id.sentence );
        mChoicesListView = (ChoicesListView)view.findViewById( R.id.choices_list );
        mChoicesListView.setAnswerOptionNum( 1 );
        mChoicesListView.setOnItemClickListener( new ChoicesListView.OnItemClickListener() {
            
            @Override
            public void onItemClick( String tag, boolean isFinished )
            {
                // Deselecting stores null, so isFinishedAnswer reports false again.
                mQuestion.setUserAnswer( isFinished ? tag : null );
                mOnAnserSelectedListener.onSelectedFinished( isFinished );
            }
        } );
        mChoicesListView.setupViews( mChoiceList );
        // Page 3 of 10 gives "(3/10) ", 7 characters, and only those are coloured with
        // color_797979 ahead of the passage.
        String numString = "(" + mIndex + "/" + mTotalSize + ") ";
        SpannableString value = ArticleSpanParser.getSpanString( numString + mQuestion.getSquarePassages(), mQuestion.getSysReadingQuestID() ).getSpannableString();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan( getResources().getColor( R.color.color_797979 ) );
        value.setSpan( colorSpan, 0, numString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        mInsertArticleText.setText( value );
        value = ArticleSpanParser.getSpanString( mQuestion.getQuestText(),
                                                 mQuestion.getSysReadingQuestID() ).getSpannableString();
        mQuestionText.setText( value );
        if( mQuestion.getQuestChoices() != null && mQuestion.getQuestChoices().size() > 0 )
        {
            // The sentence to insert is the first choice's text, run through the span parser,
            // turned into plain text and wrapped in brackets.
            String insertSentence = ArticleSpanParser.getSpanString( mQuestion.getQuestChoices().get( 0 ).getChoiceText(), mQuestion.getSysReadingQuestID() ).getSpannableString().toString();
            insertSentence = "[" + insertSentence + "]";
            mSentenceView.setText( insertSentence );
        }
        
        // Applied last, so the built list switches to result display when mShowAnswerResult is
        // set.
        mChoicesListView.showAnswerResultMode( mShowAnswerResult );
    }
}

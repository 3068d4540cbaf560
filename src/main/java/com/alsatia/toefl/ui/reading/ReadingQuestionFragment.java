/*
 * Shared base for reading question pages: setData stores the question and its 1-based number,
 * showAnswerAnalysisLayout fills in the analysis and the official answer in result mode, and
 * submit posts the user's answer to the server and reports back to a listener. The mSumiting flag
 * stays set from the send until either reply, so calls made in between are dropped and their
 * listeners never hear back.
 */
package com.alsatia.toefl.ui.reading;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.Question;
import com.alsatia.toefl.model.reading.ReadingQuestion;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.QuestionFragment;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReadingQuestionFragment extends QuestionFragment
{
    
    /**
     * Same object as the base class's mQuestion, kept typed for the reading-specific getters.
     */
    protected ReadingQuestion mQuestion;
    protected ReadingPassageActivity mActivity;
    
    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        if( getActivity() instanceof ReadingPassageActivity )
        {
            mActivity = ( ReadingPassageActivity ) getActivity();
        }
    }
    
    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        if( mShowAnswerResult )
        {
            mContainer.setBackgroundResource( R.color.color_fafafa );
            showAnswerAnalysisLayout();
        }
    }
    
    @Override
    protected void showAnswerAnalysisLayout()
    {
        View answerLayout = mContainer.findViewById( R.id.answer_layout );
        if( answerLayout != null )
        {
            answerLayout.setVisibility( View.VISIBLE );
            TextView tvAnalysis = ( TextView ) mContainer.findViewById( R.id.tv_analysis );
            tvAnalysis.setText( mQuestion.getAnalysis() );
            TextView tvAnswer = ( TextView ) mContainer.findViewById( R.id.tv_answer );
            StringBuilder builder = new StringBuilder( getString( R.string.sysanswer ) );
            // Official answer groups are split on '|' and each group's letters are joined by '、',
            // so "AC|B" becomes "A、C  |  B" after the label.
            String[] answers = mQuestion.getSysAnswer().split( "\\|" );
            int index = 0;
            for( String answer : answers )
            {
                char[] choiceTags = answer.toCharArray();
                for( int i = 0; i < choiceTags.length; i++ )
                {
                    builder.append( choiceTags[i] );
                    if( i < choiceTags.length - 1 )
                    {
                        builder.append( "、" );
                    }
                }
                if( index < answers.length - 1 )
                {
                    builder.append( "  |  " );
                }
                index++;
            }
            tvAnswer.setText( builder );
        }
    }
    
    @Override
    public void setData( Question quest, int index, int total )
    {
        // Throws ClassCastException unless quest is a ReadingQuestion.
        mQuestion = ( ReadingQuestion ) quest;
        super.mQuestion = quest;
        // index is 1-based as PracticeFragment passes it; submit reports index minus one as the
        // pager position.
        mIndex = index;
        mTotalSize = total;
    }

    @Override
    public void submit( final OnSubmitAnswerListener listener )
    {
        if( !mSumiting )
        {
            mSumiting = true;
            JSONObject obj = new JSONObject();
            try
            {
                obj.put( "userReadingID", mQuestion.getUserReadingQuestID() );
                obj.put( "userAnswer", mQuestion.getUserAnswer() );
                // Cost time is sent in truncated whole seconds, so 12,900 ms goes out as 12.
                obj.put( "costTime", ( int ) ( getCostTime() / 1000 ) );
            }
            catch( JSONException e )
            {
                // A failed put is only logged; the request still goes out with the fields added so
                // far.
                e.printStackTrace();
            }
            HttpTaskUtil.getTask().reqHttpPost( "https://api.example/tpo/reading/saveUserAnswer", obj.toString(),
                                                new AccessTokenVerifyer< String >() {

                @Override
                public void onSuccess( String result )
                {
                    // Calls resetCostTime(0) after a successful save, before clearing the flag and
                    // reporting the page's position.
                    resetCostTime( 0 );
                    mSumiting = false;
                    listener.onSubmitSuccess( mIndex - 1 );
                }
                
                @Override
                public void onError( String error )
                {
                    mSumiting = false;
                    listener.onError();
                }
            }, String.class );
        }
    }
}

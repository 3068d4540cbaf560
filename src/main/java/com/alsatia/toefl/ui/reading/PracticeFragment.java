/*
 * Runs a reading practice session as a pager of question pages: setData turns each ReadingQuestion
 * into a page fragment, initUI wraps that list in an adapter on a pager with sliding turned off,
 * and the Previous, Next and question-sheet controls move between pages. Next submits the current
 * page and waits for the reply listener, which either advances the pager or, after the last page,
 * opens the answer page. setData must run before initUI and onResume, because both read the page
 * list and the current index. A self-repeating handler message keeps the title bar clock in step
 * with the activity's used time while the fragment is not stopped.
 */
package com.alsatia.toefl.ui.reading;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.AnalyticsEvents;
import com.alsatia.toefl.model.reading.ReadingQuestion;
import com.alsatia.toefl.ui.NavViewPager;
import com.alsatia.toefl.ui.OnAnswerSelectedListener;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.view.PassageTitleBar;
import com.alsatia.toefl.ui.view.QuestionSheet;
import com.alsatia.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PracticeFragment extends BaseFragment
{
    /**
     * Host activity when it is a ReadingPassageActivity, otherwise null; onDestroy clears it, and
     * the clock checks for null before using it.
     */
    private ReadingPassageActivity mActivity;
    private String mTitle;
    private List< ReadingQuestion > mQuestionList = new ArrayList< ReadingQuestion >();
    /**
     * One page per question whose type has a matching fragment; the adapter reads this list
     * directly.
     */
    private List< ReadingQuestionFragment > mFragmentList = new ArrayList< ReadingQuestionFragment >();
    /**
     * Zero-based pager position of the page on screen; it also indexes mQuestionList when the
     * article is opened.
     */
    private int mCurrentIndex = 0;
    
    private PassageTitleBar mTitleBar;
    private NavViewPager mViewPager;
    private TextView mPre;
    private TextView mLookArticle;
    private TextView mNext;
    private ImageView mLoading;
    
    private PopupWindow mQuestionSheetWindow;
    private QuestionSheet mSheetView;
    private FragmentPagerAdapter mAdapter;
    
    private View mShadow;
    
    /**
     * True from onStop until the next onResume, so a clock message already being handled does not
     * post another one.
     */
    private boolean mStoped;
    
    @Override
    protected void handleMessage( Message msg )
    {
        switch( msg.what )
        {
            // Clock tick: used time is shown in whole seconds (75,500 ms becomes 75) and the
            // message posts itself again after 500 ms, looping until mStoped is set, the activity
            // is gone, or onStop removes it.
            case 10001:
            if( !mStoped && mActivity != null )
            {
                mTitleBar.setTime( StringUtil.formatTime( ( int ) ( mActivity.getUsedTime() / 1000 ) ) );
                mHandler.sendMessageDelayed( mHandler.obtainMessage( 10001 ), 500 );
            }
            break;
        }
        
        super.handleMessage( msg );
    }
    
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
    public void onResume()
    {
        super.onResume();
        mStoped = false;
        mHandler.sendMessage( mHandler.obtainMessage( 10001 ) );
        // Needs at least one page; Next is enabled only if the current page already holds a
        // finished answer.
        mNext.setEnabled(mFragmentList.get( mCurrentIndex ).isFinishedAnswer());
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        mStoped = true;
        mHandler.removeMessages( 10001 );
    }
    
    /**
     * Numbers pages from 1, and a page later reports that number minus one as its pager position;
     * total counts every question, even ones that get no page. Lists are appended to, so a second
     * call adds a second set. curIndex is both the opening page and the starting mPracticeIndex.
     */
    public void setData( String title, List< ReadingQuestion > questList, int curIndex )
    {
        mTitle = title;
        mCurrentIndex = curIndex;
        mPracticeIndex = curIndex;
        mQuestionList.addAll( questList );
        int totalSize = mQuestionList.size();
        int index = 1;
        for( ReadingQuestion quest : mQuestionList )
        {
            ReadingQuestionFragment fragment = null;
            // Types 0 and 1 share the multiple-choice page; any other value leaves fragment null,
            // so the question is skipped while index still advances.
            switch ( quest.getQuestType() )
            {
                case 0:
                case 1:
                fragment = new MultiChoiceFragment();
                break;
                case 2:
                fragment = new ThreeChoicesFragment();
                break;
                case 3:
                fragment = new SentenceInsertFragment();
                break;
                case 4:
                fragment = new FormFillFragment();
                break;
            }
            if(fragment != null)
            {
                fragment.setOnAnserSelectedListener( mOnAnserSelectedListener );
                fragment.setData( quest, index, totalSize );
                mFragmentList.add(fragment);
            }
            index++;
        }
    }
    
    private int mPracticeIndex;  //练习进行下来已经完成的
    
    private OnAnswerSelectedListener mOnAnserSelectedListener = new OnAnswerSelectedListener() {
        
        @Override
        public void onSelectedFinished( boolean finish )
        {
            mNext.setEnabled( finish );
        }
    };
    
    /**
     * Replies to a Next submit; both paths first undo what the Next click set by hiding the
     * spinner and making Next clickable again.
     */
    private OnSubmitAnswerListener mOnSubmitAnswerListener = new OnSubmitAnswerListener() {
        
        @Override
        public void onSubmitSuccess( int index )
        {
            mLoading.setVisibility( View.GONE );
            mLoading.clearAnimation();
            mNext.setClickable( true );
            // Not the last page: with 5 pages, a reply for index 2 moves to index 3, and Next
            // reads submit only after landing on index 4.
            if( index < mAdapter.getCount() - 1 )
            {
                // mPracticeIndex rises only for a reply from the furthest page reached, so
                // re-submitting an earlier page leaves it unchanged.
                if(mPracticeIndex == index)
                {
                    mPracticeIndex++;
                }
                // A reply for a page that Previous has left moves the pager no further.
                if( mCurrentIndex != index )
                {
                    return;
                }
                mCurrentIndex = index + 1;
                mNext.setEnabled( ( ( ReadingQuestionFragment ) mAdapter.getItem( mCurrentIndex ) ).isFinishedAnswer() );
                mViewPager.setCurrentItem( mCurrentIndex, true );
                mNext.setText( mCurrentIndex == mAdapter.getCount() - 1 ? R.string.submit:R.string.next );
                mPre.setVisibility( View.VISIBLE );
            }
            else
            {
                onEvent( AnalyticsEvents.READING_FINISH );
                mNext.setText( R.string.submit );
                mActivity.showAnswerPage();
            }
        }
        
        @Override
        public void onError()
        {
            mLoading.setVisibility( View.GONE );
            mLoading.clearAnimation();
            mNext.setClickable( true );
            // Restores the label that was blanked during submit; the user stays on the same page
            // and can retry.
            mNext.setText( mCurrentIndex == mAdapter.getCount() - 1 ? R.string.submit : R.string.next );
            Toast.makeText( getContext(), R.string.network_error, Toast.LENGTH_SHORT ).show();
        }
    };
    
    /**
     * Jump requested from the question sheet; the current index and any index past the last page
     * are ignored. Nothing is submitted, and Next's state and label are recomputed for the target
     * page.
     */
    public void switchToIndex(int index){
        if(mCurrentIndex == index || mAdapter.getCount()<=index)
        {
            return;
        }
        mCurrentIndex = index;
        mViewPager.setCurrentItem(mCurrentIndex, true);
        mPre.setVisibility( index > 0 ? View.VISIBLE : View.INVISIBLE );
        mNext.setEnabled( ( ( ReadingQuestionFragment ) mAdapter.getItem( mCurrentIndex ) ).isFinishedAnswer() );
        mNext.setText( index == mAdapter.getCount() - 1 ? R.string.submit:R.string.next );
        
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_reading_practice_layout;
    }

    @Override
    protected void initUI( View view )
    {
        mTitleBar = (PassageTitleBar)view.findViewById( R.id.titlebar );
        mViewPager = (NavViewPager)view.findViewById( R.id.viewpager );
        mViewPager.setSlidingEnable( false );
        mLookArticle = (TextView)view.findViewById( R.id.look_article );
        mLookArticle.setOnClickListener( this );
        mPre = (TextView)view.findViewById( R.id.pre );
        mPre.setOnClickListener( this );
        mNext = (TextView)view.findViewById( R.id.next );
        mNext.setOnClickListener( this );
        mLoading = (ImageView)view.findViewById( R.id.submit_loading );
        mLoading.setVisibility( View.GONE );
        mPre.setVisibility( mCurrentIndex == 0 ? View.INVISIBLE : View.VISIBLE );
        
        mShadow = view.findViewById( R.id.shadow );
        // Built over the already-filled mFragmentList, which is why setData must come first.
        mAdapter = new FragmentPagerAdapter( getFragmentManager() ) {
            
            @Override
            public ReadingQuestionFragment getItem( int position )
            {
                return mFragmentList.get( position );
            }
            
            @Override
            public int getCount()
            {
                return mFragmentList.size();
            }
        };
        mAdapter.notifyDataSetChanged();
        mViewPager.setAdapter( mAdapter );
        mViewPager.setCurrentItem( mCurrentIndex );
        mNext.setText( mCurrentIndex == mAdapter.getCount() - 1 ? R.string.submit:R.string.next );
        //开启计时器;
        if(mCurrentIndex == 0)
        {
            // Only a session opening on the first page passes the activity's used time to that
            // page's resetCostTime.
            mFragmentList.get( 0 ).resetCostTime(mActivity.getUsedTime());
        }
        mTitleBar.setIsShowSheetLayout( true );
        mTitleBar.setTitle( mTitle );
        mTitleBar.setOnTitleBarClickListener( new PassageTitleBar.OnTitleBarClickListener() {
            
            @Override
            public void onRetryClick()
            {
                
            }
            
            @Override
            public void onQuestionSheetClick(View view)
            {
                showQuestionSheet(view);
            }
            
            @Override
            public void onBackClick()
            {
                mActivity.onBackPressed();
            }
        } );
    }

    @Override
    public void onClick( View v )
    {
        switch ( v.getId() )
        {
            case R.id.look_article:
            mActivity.showPracticeArticle( mQuestionList.get( mCurrentIndex ).getSysReadingQuestID() );
            break;
            case R.id.pre:
            if( mCurrentIndex > 0 )
            {
                // Going back cancels the pending submit's look: Next gets its normal label and is
                // enabled and clickable, with no check of the page's answer state.
                mCurrentIndex--;
                mViewPager.setCurrentItem( mCurrentIndex, true );
                mNext.setText( R.string.next );
                mNext.setEnabled( true );
                mNext.setClickable( true );
                mLoading.setVisibility( View.GONE );
                mLoading.clearAnimation();
            }
            if( mCurrentIndex == 0 )
            {
                mPre.setVisibility( View.INVISIBLE );
            }
            break;
            case R.id.next:
            // Spinner shown, label blanked and clicks blocked until a reply listener restores
            // them, which keeps a second submit from starting.
            if(mCurrentIndex < mAdapter.getCount())
            {
                mLoading.setVisibility( View.VISIBLE );
                mLoading.startAnimation( AnimationUtils.loadAnimation( getContext(), R.anim.loading_rotate ) );
                mNext.setText( "" );
                mNext.setClickable( false );
                ( ( ReadingQuestionFragment ) mAdapter.getItem( mCurrentIndex ) ).submit( mOnSubmitAnswerListener );
            }
            break;
        }
        super.onClick( v );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mActivity = null;
    }
    
    /**
     * Toggles the question sheet below the given view. The popup and sheet view are built only
     * once, and a tap while the sheet is showing just dismisses it. Each opening refreshes the
     * highlighted page, passes mPracticeIndex as the sheet's max enable index, and shows mShadow
     * until the dismiss listener hides it.
     */
    private void showQuestionSheet(View view)
    {
        if(mQuestionSheetWindow == null)
        {
            mQuestionSheetWindow = new PopupWindow();
            mQuestionSheetWindow.setWidth( ViewGroup.LayoutParams.MATCH_PARENT );
            mQuestionSheetWindow.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT );
            mSheetView = new QuestionSheet( getContext() );
            mSheetView.setData( mQuestionList );
            mSheetView.setOnItemClickListener( new QuestionSheet.OnItemClickListener() {
                
                @Override
                public void onItemClick( int index )
                {
                    mQuestionSheetWindow.dismiss();
                    switchToIndex( index );
                }
            } );
            ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset( R.dimen.reading_question_sheet_height ));
            mSheetView.setLayoutParams( p );
            mQuestionSheetWindow.setFocusable( true );
            mQuestionSheetWindow.setContentView( mSheetView );
            // An empty background together with outside-touchable lets a touch outside the sheet
            // dismiss it on older platform releases.
            mQuestionSheetWindow.setBackgroundDrawable( new BitmapDrawable() );
            mQuestionSheetWindow.setTouchable(true);
            mQuestionSheetWindow.setOutsideTouchable( true );
            mQuestionSheetWindow.setOnDismissListener( new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    mShadow.setVisibility( View.GONE );
                }
            } );
        }else if(mQuestionSheetWindow.isShowing()){
            mQuestionSheetWindow.dismiss();
            return;
        }
        mSheetView.setCurrentIndex( mCurrentIndex );
        mSheetView.setMaxEnableIndex( mPracticeIndex );
        mQuestionSheetWindow.setAnimationStyle( R.style.reading_question_sheet );
        mQuestionSheetWindow.showAsDropDown(view, 0, 0);
        mQuestionSheetWindow.update();
        mShadow.setVisibility( View.VISIBLE );
    }    
}

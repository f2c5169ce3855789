/*
 * Shows a floating overlay window that lists priority, system and panel messages above other apps.
 * show() inflates the layout into a FrameLayout that catches Menu and Back keys and adds it to the
 * WindowManager. It then copies the current messages from ReceivedMessage and
 * PriorityMessageManager into this object's lists, and buildMessage turns those lists into rows;
 * if all three lists are empty the window is removed again. mIsShown pairs each addView with at
 * most one removeView, and show() and remove() are synchronized on the instance.
 * setScrollViewParam sizes and spaces every row from pixel values in resource arrays.
 */
package jp.co.velralio.advop.banner.application;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.banner.R;
import jp.co.velralio.advop.banner.systemmessage.PriorityMessageManager;
import jp.co.velralio.advop.banner.systemmessage.ReceivedMessage;
import jp.co.velralio.advop.banner.systemmessage.StringIdConverter;
import jp.co.velralio.advop.banner.util.SoundGenerator;
import jp.co.velralio.advop.banner.util.Tag;

/**
 * One instance owns one overlay. Call show() to open it and remove() (or the close button or the
 * Menu key) to close it; a later show() builds a fresh snapshot.
 */
public class SystemMessageListView {
	private static final String TAG = Tag.PREFIX + SystemMessageListView.class.getSimpleName();

	/**
	 * Application context, so the overlay does not keep an Activity alive.
	 */
	private final Context mContext;
	final LayoutInflater mInflater;
	final WindowManager mWindowService;
	/**
	 * Built once in the constructor and reused by every show().
	 */
	final LayoutParams mLayoutParams;

	/**
	 * True between the addView in show() and the removeView in remove(); it keeps both from
	 * running twice.
	 */
	private boolean                    mIsShown = false;
	private ViewGroup                  mRoot = null;
	private ViewGroup                  mSystemWindowContainer = null;
	/**
	 * Size of the system message snapshot; buildMessage skips the system section when it is zero.
	 */
	private int                        mSystemMessageNum = 0;
	/**
	 * Line counts per page from ReceivedMessage, summed to decide which separator images stay
	 * visible.
	 */
	private List<Integer>              mSystemMessageCountList = null;
	/**
	 * One array per system message, holding its non-empty composed lines in order.
	 */
	private List<String[]>             mSystemMessageStringList = null;
	/**
	 * One array per panel line, always of length two or more with a non-empty first string.
	 */
	private List<String[]>             mAppMessageStringList = null;
	/**
	 * Null means there is no priority section, and buildMessage hides that area.
	 */
	private List<String>               mPriorityMessageStringList = null;
	private Drawable                   mPriorityMessageIcon = null;

	private SystemMessageListView() {
		mContext = null;
		mInflater = null;
		mWindowService = null;
		mLayoutParams = null;
	}

	public SystemMessageListView(Context context) {
		mContext = context.getApplicationContext();
		mInflater = LayoutInflater.from(mContext);
		mWindowService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// TYPE_SYSTEM_ERROR places the window above ordinary app windows; the width spans the
		// screen and the height follows the content.
		mLayoutParams = new LayoutParams(LayoutParams.TYPE_SYSTEM_ERROR);
		mLayoutParams.width = LayoutParams.MATCH_PARENT;
		mLayoutParams.height = LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the overlay reach windows behind it. Because
		// FLAG_NOT_FOCUSABLE is not set, the window still takes key focus, so the container's
		// dispatchKeyEvent sees Menu and Back.
		mLayoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// With gravity TOP|LEFT, y moves the window 40 pixels down from the top edge.
		mLayoutParams.y = 40;
	}

	public synchronized void show() {
		if (! mIsShown) {
			mIsShown = true;
			// A new root is inflated on every show, so views from an earlier showing are not
			// reused.
			mRoot = (ViewGroup)mInflater.inflate(R.layout.system_message_list, null);
			mSystemWindowContainer = new FrameLayout(mContext) {
				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {
					// Only key-down events are consumed. Menu plays the input sound and closes the
					// window; Back plays the invalid sound and is swallowed. Every other key
					// returns false and passes on.
					int keyCode = event.getKeyCode();
					Log.i(TAG, "dispatchKeyEvent. keyCode = " + keyCode);
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_MENU) {
							SoundGenerator.soundInput();
							remove();
							return true;
						}
						else if (keyCode == KeyEvent.KEYCODE_BACK) {
							SoundGenerator.soundInvalidity();
							return true;
						}
					}
					return false;
				}
			};

			// The container is attached to the window first, and the inflated root is added to it
			// afterwards.
			mWindowService.addView(mSystemWindowContainer, mLayoutParams);
			mSystemWindowContainer.addView(mRoot);

			mRoot.findViewById(R.id.bt_sys_error_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundGenerator.soundInput();
					remove();
				}
			});
			// The snapshot is taken after the window is attached; a failed id conversion inside it
			// calls remove() right away.
			createSnapShotMessage();
			// The window stays only if at least one of the three lists has an entry; otherwise it
			// is closed at once.
			if(  (mSystemMessageStringList != null && mSystemMessageStringList.size() > 0)
			   ||(mAppMessageStringList    != null && mAppMessageStringList.size() > 0)
			   ||(mPriorityMessageStringList != null && mPriorityMessageStringList.size() > 0) ) {

		    	buildMessage(mRoot);

			} else {
				remove();
			}
		}
	}

	/**
	 * When nothing is shown this does nothing, so the close button, the Menu key and show() can
	 * all reach it. The fields keep the old views until the next show replaces them.
	 */
	public synchronized void remove() {
		if (mIsShown) {
			mIsShown = false;
			mWindowService.removeView(mSystemWindowContainer);
		}
	}

	/**
	 * Copies the current messages into this object's lists; buildMessage reads only those lists,
	 * never the sources.
	 */
	private void createSnapShotMessage() {
		final CopyOnWriteArrayList<ReceivedMessage.SystemMessageItem> sysMessages = ReceivedMessage.getInstance().getSystemMessages();
		final LinkedHashMap<String, ArrayList<String>> panelMessages = ReceivedMessage.getInstance().getPanelMessages();

		// getPageCount gives per-page line counts that follow the order of the system messages.
		mSystemMessageCountList = ReceivedMessage.getInstance().getPageCount();
		mSystemMessageNum = sysMessages.size();

		mSystemMessageStringList = new ArrayList<String[]>();
		mAppMessageStringList = new ArrayList<String[]>();
		// The priority list may be null, which buildMessage treats as having no priority section.
		mPriorityMessageStringList = PriorityMessageManager.getInstance(mContext).getPriorityMessages();
		mPriorityMessageIcon = PriorityMessageManager.getInstance(mContext).getPriorityIcon();

		for (ReceivedMessage.SystemMessageItem item : sysMessages) {
			ArrayList<String> list = new ArrayList<String>();

			for (ReceivedMessage.Line line : item.mLines) {
				StringBuilder lineStrBuilder = new StringBuilder();
				// Converted ids and raw strings are interleaved as id0, msg0, id1, msg1. The loop
				// runs over the longer list: ids [A] with messages [x, y] give "Axy".
				int sizeMsgId = line.mMessageIds.size();
				int sizeMsg = line.mMessages.size();
				for (int i = 0; i < Math.max(sizeMsgId, sizeMsg); i++) {
					if (sizeMsgId > i) {
						String strParts = StringIdConverter.getInstance().convertId2String(mContext, line.mMessageIds.get(i));
						// A null conversion closes the window and ends the snapshot, leaving the
						// lists filled only up to this message. An empty string is just skipped.
						if (strParts == null) {
							remove();
							return;
						}

						if (!TextUtils.isEmpty(strParts)) {
							lineStrBuilder.append(strParts);
						}
					}

					if (sizeMsg > i) {
						String strParts = line.mMessages.get(i);
						if (!TextUtils.isEmpty(strParts)) {
							lineStrBuilder.append(strParts);
						}
					}
				}

				String lineStr = lineStrBuilder.toString();
				// Lines that compose to empty are dropped, so an array may hold fewer strings than
				// item.mLines, or none at all.
				if (!TextUtils.isEmpty(lineStr)) {
					list.add(lineStr);
				}
			}// for loop

			// toArray with a zero-length array returns a new array sized to the list.
			String[] array = list.toArray(new String[0]);
			mSystemMessageStringList.add(array);
		}

		// connect Message List for panel
		for (Map.Entry<String, ArrayList<String>> entry : panelMessages.entrySet()) {
			ArrayList<String> panelMessageList = entry.getValue();

			for (String strLine : panelMessageList) {
			    // Each panel entry is split on newlines. "A\nB" gives ["A","B"], kept as is, while
			    // "A" gives ["A"], which is padded below. split drops trailing empty strings, so
			    // "A\n" also gives ["A"]. Entries whose first part is empty, such as "" or "\nB",
			    // are not stored.
			    String[] strLineSplit = strLine.split("\n");
			    if ((strLineSplit.length == 1) && !TextUtils.isEmpty(strLineSplit[0])) {

				    // The second slot is padded with an empty string so single-line entries have
				    // two strings like multi-line ones.
				    String[] strLineSplitDummy = new String[2];
				    strLineSplitDummy[0] = strLineSplit[0];
				    strLineSplitDummy[1] = "";
				    mAppMessageStringList.add(strLineSplitDummy);

			    } else if ( (strLineSplit.length > 1) && !TextUtils.isEmpty(strLineSplit[0])) {

				    mAppMessageStringList.add(strLineSplit);
			    }
			}
		}
	}

	/**
	 * Fills the inflated root in order. The priority area comes first, then a two-line row and a
	 * separator image for each system message, then the same for each panel line. All rows are
	 * added to the message_text_view LinearLayout.
	 */
	private void buildMessage(ViewGroup list) {
	    Log.i(TAG, "buildMessage");

	    // Returns without touching the views when there are no system messages, no panel lines and
	    // the priority list is null.
	    if ( (mSystemMessageNum < 1)
	    	&& ((mAppMessageStringList == null) || (mAppMessageStringList.size() < 1))
	    	&& (mPriorityMessageStringList == null) ) {
	    	return;
	    }

		int loopNum = 0;
	    LinearLayout message_list_view = list.findViewById(R.id.message_text_view);
	    // Clears any rows already in the layout before new ones are added.
	    message_list_view.removeAllViews();

	    RelativeLayout primsgListArea = list.findViewById(R.id.primsg_list_container);
		if (mPriorityMessageStringList != null) {
			primsgListArea.setVisibility(View.VISIBLE);
			// Each pass writes into the same views of the fixed priority area, so the icon and the
			// button are set once per entry with the same result.
			for (int p = 0; p < mPriorityMessageStringList.size(); p++) {
				String priorityMessages = mPriorityMessageStringList.get(p);

				ImageView icon = primsgListArea.findViewById(R.id.primsg_list_icon);
				if (mPriorityMessageIcon != null) {
					icon.setImageDrawable(mPriorityMessageIcon);
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setVisibility(View.GONE);
				}

				TextView priorityTextView = primsgListArea.findViewById(R.id.primsg_list_line);
				TextView priorityTextView1 = primsgListArea.findViewById(R.id.primsg_list_line1);
				TextView priorityTextView2 = primsgListArea.findViewById(R.id.primsg_list_line2);

				// One message uses the single line view. Two messages use the pair of line views,
				// with the first entry in the upper view and the second in the lower one.
				if (mPriorityMessageStringList.size() == 1) {
					priorityTextView.setMaxLines(1);
					priorityTextView.setEllipsize(TruncateAt.END);
					if(p == 0) {
						priorityTextView.setText(priorityMessages);
					}
					priorityTextView.setHorizontallyScrolling(true);
					priorityTextView.setVisibility(View.VISIBLE);
					priorityTextView1.setVisibility(View.GONE);
					priorityTextView2.setVisibility(View.GONE);
				}else if(mPriorityMessageStringList.size() == 2){

					priorityTextView1.setMaxLines(1);
					priorityTextView1.setEllipsize(TruncateAt.END);
					if(p == 0) {
					    priorityTextView1.setText(priorityMessages);
					}
				    priorityTextView1.setHorizontallyScrolling(true);

					priorityTextView2.setMaxLines(1);
					priorityTextView2.setEllipsize(TruncateAt.END);
					if(p == 1) {
					    priorityTextView2.setText(priorityMessages);
					}
					priorityTextView2.setHorizontallyScrolling(true);

					priorityTextView.setVisibility(View.GONE);
					priorityTextView1.setVisibility(View.VISIBLE);
					priorityTextView2.setVisibility(View.VISIBLE);
				}

				Button btn = primsgListArea.findViewById(R.id.primsg_list_btn);
				// The button's text and visibility come from PriorityMessageManager at build time;
				// clicking it asks that manager to send its intent.
				if(PriorityMessageManager.getInstance(mContext).isBtnVisible()) {
					btn.setText(PriorityMessageManager.getInstance(mContext).getBtnName());
				    btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PriorityMessageManager.getInstance(mContext).sendPriorityMesBtnIntent();
						}

					});
					btn.setVisibility(View.VISIBLE);
				} else {
					btn.setVisibility(View.GONE);
				}
			}
		} else {
			primsgListArea.setVisibility(View.GONE);
		}

	    if (   (mSystemMessageNum > 0)
	    	&& (mSystemMessageStringList != null && mSystemMessageStringList.size() > 0)
	    	&& (mSystemMessageCountList != null)) {

	    	int drawLineNum = 0;
		    Iterator<Integer> message_count_iterator = mSystemMessageCountList.iterator();
			// drawLineNum holds the running total of page lengths. With counts [2,3] it starts at
			// 2, so the separator after row 2 stays visible and the total becomes 5. Rows 3 and 4
			// then hide theirs and row 5 shows its own. Once the counts run out the total stops
			// growing, and later rows hide their separators.
			drawLineNum = message_count_iterator.next();

	    	for(String[] system_messages :mSystemMessageStringList){
	    		TextView message1 = new TextView(list.getContext());

				message1.setMaxLines(1);
	    		message1.setEllipsize(TruncateAt.END);

	    		// An empty array leaves both text views blank. Only the first two lines of a
	    		// message are displayed.
	    		if(system_messages.length >=1){
		    		message1.setText(system_messages[0]);
		    	}

	    	    message1.setHorizontallyScrolling(true);

	    	    TextView message2 = new TextView(list.getContext());
	    		message2.setMaxLines(1);
	    		message2.setEllipsize(TruncateAt.END);

	    		if(system_messages.length >=2){
		    		  message2.setText(system_messages[1]);
		    	}

	    	    message2.setHorizontallyScrolling(true);

	    	    LinearLayout group = new LinearLayout(list.getContext());
	    	    group.setOrientation(LinearLayout.VERTICAL);
	    	    group.addView(message1);
	    	    group.addView(message2);

				ImageView line = new ImageView(list.getContext());
	            line.setImageResource(R.drawable.sys_back_syserrorline);

	            // The views must be inside message_list_view before setScrollViewParam runs. It
	            // casts their layout params to MarginLayoutParams, which the LinearLayout assigned
	            // when the views were added.
	            message_list_view.addView(group);
	            message_list_view.addView(line);

				setScrollViewParam(group, line);
		    	loopNum++;

                 // separator line only after the last line of each page
                 if (drawLineNum == loopNum) {

			    		if(message_count_iterator.hasNext()){
			    			drawLineNum += message_count_iterator.next();
			    		}

	            } else {
	            	line.setVisibility(View.GONE);
	            }
		    }
	    }

	    if (   (mAppMessageStringList != null)
	    	&& (mAppMessageStringList.size() > 0) ){
	    	Log.i(TAG, "List Open");
	    	// Panel rows always keep their separator image, unlike system rows, which show one
	    	// only at page ends.
	    	for(String[] app_messages :mAppMessageStringList){

	    		TextView message1 = new TextView(list.getContext());
	    		message1.setMaxLines(1);
	    		message1.setEllipsize(TruncateAt.END);

	    		if(app_messages.length >=1){
		    		message1.setText(app_messages[0]);
		    	}

	    	    message1.setHorizontallyScrolling(true);

	    	    TextView message2 = new TextView(list.getContext());
	    		message2.setMaxLines(1);
	    		message2.setEllipsize(TruncateAt.END);

	    		if(app_messages.length >=2){
		    		  message2.setText(app_messages[1]);
		    	}

	    	    message2.setHorizontallyScrolling(true);

	    	    LinearLayout group = new LinearLayout(list.getContext());
	    	    group.setOrientation(LinearLayout.VERTICAL);
	    	    group.addView(message1);
	    	    group.addView(message2);

				ImageView line = new ImageView(list.getContext());
	            line.setImageResource(R.drawable.sys_back_syserrorline);

	            message_list_view.addView(group);
	            message_list_view.addView(line);

		        setScrollViewParam(group, line);
		    }
	    }
	}

	/**
	 * Applies font size, color, shadow and sizes to one row, and turns absolute positions from
	 * resource arrays into margins relative to the mask area. In each position array, indices 0
	 * and 1 are compared with the mask area's 0 and 1 for the left and top offsets. Index 2 is
	 * used as the width and index 3 as the height.
	 */
	private void setScrollViewParam(LinearLayout msg_group, ImageView line)
	{
	 TypedArray scroll_param = mContext.getResources().obtainTypedArray(R.array.message_scroll);
	 TypedArray mask_area = mContext.getResources().obtainTypedArray(R.array.mask_area);
	 TypedArray top_msg_line1 = scroll_param.getResources().obtainTypedArray(R.array.top_msg_line1);
	 TypedArray top_msg_line2 = scroll_param.getResources().obtainTypedArray(R.array.top_msg_line2);
	 TypedArray second_msg_line1 = scroll_param.getResources().obtainTypedArray(R.array.second_msg_line1);
	 TypedArray font = scroll_param.getResources().obtainTypedArray(R.array.font);
	 TypedArray top_line = scroll_param.getResources().obtainTypedArray(R.array.top_line);
	 TypedArray second_line = scroll_param.getResources().obtainTypedArray(R.array.second_line);

     TextView msg1 = (TextView)msg_group.getChildAt(0);
	 TextView msg2 = (TextView)msg_group.getChildAt(1);

  //font size
	 msg1.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getInt(0, 0));

  //1line
	 // height, width
	 msg1.setHeight(top_msg_line1.getInt(3, 0));
	 msg1.setWidth(top_msg_line1.getInt(2, 0));
  //color
	 msg1.setTextColor(font.getColor(1, 0));

	 setShadow(msg1);

  //2line
     // font size, height, width
	 msg2.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getInt(0, 0));
 	 msg2.setHeight(top_msg_line2.getInt(3, 0));
	 msg2.setWidth(top_msg_line2.getInt(2, 0));
  //color
     msg2.setTextColor(font.getColor(1, 0));

     setShadow(msg2);

  //line
     // height, width

     line.setMaxHeight(top_line.getInt(3, 0));
     // The separator image takes its size limits from indices 3 and 2 of top_line.
     line.setMaxWidth(top_line.getInt(2, 0));


  // 1line Area
     ViewGroup.MarginLayoutParams groupParams = (ViewGroup.MarginLayoutParams) msg_group.getLayoutParams();
     groupParams.topMargin = top_msg_line1.getInt(1, 0) - mask_area.getInt(1, 0);
     groupParams.bottomMargin = top_line.getInt(1, 0)-  top_msg_line2.getInt(1, 0) - top_msg_line2.getInt(3, 0);
     groupParams.leftMargin = top_msg_line1.getInt(0, 0) - mask_area.getInt(0, 0);
     msg_group.setLayoutParams(groupParams);

   //1line
     // margin to 2line

     ViewGroup.MarginLayoutParams messageParams = (ViewGroup.MarginLayoutParams) msg1.getLayoutParams();
     // This is the gap between the two text lines. For example, a line-2 y of 140 minus a line-1 y
     // of 100 minus a line-1 height of 30 leaves 10 pixels.
     messageParams.bottomMargin = top_msg_line2.getInt(1, 0)-  top_msg_line1.getInt(1, 0)- top_msg_line1.getInt(3, 0);
     msg1.setLayoutParams(messageParams);

   //line
     // margins

     ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
     lineParams.topMargin = 0;
     // groupParams.topMargin is subtracted because the next row adds that same top margin again,
     // so the next row's first line lands at second_msg_line1's y.
     lineParams.bottomMargin = second_msg_line1.getInt(1, 0)- top_line.getInt(1, 0)- top_line.getInt(3, 0) - groupParams.topMargin;
     // The separator's left offset is measured from the mask area, like the text row's.
     lineParams.leftMargin = top_line.getInt(0, 0) - mask_area.getInt(0, 0);
     line.setLayoutParams(lineParams);

    }

	private void setShadow(TextView v)
	{
		// The shadow has radius 1 and sits 2 pixels below the text, in black at alpha 64 of 255.
		v.setShadowLayer(1,0,2,Color.argb(64,0,0,0));
	}
}

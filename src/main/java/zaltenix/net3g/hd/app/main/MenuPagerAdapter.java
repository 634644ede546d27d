/*
 * A three-page ViewPager adapter that builds each page on demand in instantiateItem. Page 0 is a
 * grid menu that launches channel, video, personal and settings screens. Page 1 is a chat room
 * with an emoticon popup sized to the soft keyboard. Page 2 lists apps loaded from a server. The
 * chat page shares fields across methods: instantiateItem assigns the views before
 * changeKeyboardHeight, enablePopUpView and checkKeyboardHeight use them, and readEmoticons fills
 * the bitmaps that ChatGetter later draws for "[n]" codes. Network work runs in AsyncTask
 * subclasses whose onPostExecute fills list views on the UI thread.
 */
package zaltenix.net3g.hd.app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mbn.util.AccountUtil;
import com.mbn.util.AdsUtils;
import com.mbn.util.MrKoolAPK;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.net3g.hd.app.adapter.ImageGridMenuAdapter;
import zaltenix.net3g.hd.app.canhan.CaNhanActivity;
import zaltenix.net3g.hd.app.channel.ListChannelAcitivity;
import zaltenix.net3g.hd.app.json.JSONParser;
import zaltenix.net3g.hd.app.screen.R;
import zaltenix.net3g.hd.app.tabchat.ChatListAdapter;
import zaltenix.net3g.hd.app.tabchat.EmoticonsGridAdapter;
import zaltenix.net3g.hd.app.tabchat.EmoticonsPagerAdapter;
import zaltenix.net3g.hd.app.tabgiaitri.DetailGiaiTri;
import zaltenix.net3g.hd.app.tabgiaitri.GiaiTriAdapter;
import zaltenix.net3g.hd.app.tuychinh.TuyChinhMenu;
import zaltenix.net3g.hd.app.video.ListVideoAcitivity;

public class MenuPagerAdapter extends PagerAdapter
{
  /**
   * Page count returned by getCount and set by the constructor; instantiateItem only builds
   * positions 0, 1 and 2, and any other position returns null without adding a view.
   */
  int mLength = 0;
  int mBackgroundColor = Color.WHITE;
  int mTextColor = Color.BLACK;
  /**
   * Chat page list; ChatGetter.onPostExecute sets its adapter, so page 1 must have been
   * instantiated before any ChatGetter finishes.
   */
  private ListView chatList;
  /**
   * Message input, assigned in enableFooterView; it is also where myClick inserts emoticon codes.
   */
  private EditText content;
  /**
   * Task started when page 1 is built; the send button starts its own local ChatGetter and leaves
   * this field alone.
   */
  ChatGetter instChatGetter;
  private LinearLayout parentLayout;
  private LinearLayout emoticonsCover;
  private View popUpView;
  /**
   * Created in enablePopUpView; the button, input and list handlers all call isShowing on it, so
   * they rely on enablePopUpView having run first.
   */
  private PopupWindow popupWindow;
  /**
   * Written on every layout pass by the listener in checkKeyboardHeight; the emoticon button reads
   * it to decide whether emoticonsCover is shown.
   */
  private boolean isKeyBoardVisible;
  /**
   * Last height above 100 px passed to changeKeyboardHeight; it starts from a dimension resource
   * and is replaced by the measured keyboard height once the keyboard appears.
   */
  private int keyboardHeight;
  /**
   * Index i holds asset (i + 1).png, so chat code "[n]" maps to emoticons[n - 1].
   */
  private Bitmap[] emoticons;
  private static final int NO_OF_EMOTICONS  = 54;
  /**
   * Shared by every ChatGetter run; each onPostExecute clears and refills it in step with that
   * task's lsNick, one entry per message.
   */
  ArrayList<Spanned> chats = new ArrayList<Spanned>();
  ChatListAdapter mAdapter;
  /**
   * Height gap measured on the previous layout pass; a drop of more than 50 px between passes
   * closes the emoticon popup.
   */
  int previousHeightDiffrence = 0;
  
  /**
   * Receives the file name of the tapped emoticon. For "12.png", the token before the first dot
   * parses to 12 and "[12]" is inserted at the cursor, which is the form ChatGetter turns back
   * into an image. parseInt needs that token to be all digits, which the paths built in
   * enablePopUpView satisfy.
   */
  private EmoticonsGridAdapter.KeyClickListener myClick = new EmoticonsGridAdapter.KeyClickListener() {
	  public void keyClickedIndex(final String index) {
		  StringTokenizer st = new StringTokenizer(index,".");
		  int idex = Integer.parseInt(st.nextToken());
		  
		  // With a selection, the code goes in at its start and the selected text is kept.
		  int cursorPosition = content.getSelectionStart();
		  content.getText().insert(cursorPosition,"["+idex+"]");
	  }
  };

  LayoutInflater inflater;

  /**
   * The Activity serves as context for inflating, launching intents, reading assets and
   * preferences; the casts to Activity elsewhere depend on mContext being this object.
   */
  public MenuPagerAdapter(final Activity context, final int length, final int backgroundColor, final int textColor)
    {
    super();
    this.mContext = context;
    this.mLength = length;
    this.mBackgroundColor = backgroundColor;
    this.mTextColor = textColor;
    inflater = context.getLayoutInflater();
    }

  public int getCount()
    {
    return mLength;
    }

  /**
   * Uses the View-container overload; each page is inflated, wired and added at index 0 of the
   * pager, and the page view itself is returned as the key that isViewFromObject compares by
   * identity.
   */
  public Object instantiateItem(final View container, final int position)
    {
    View pageView = null;
    
   if(position == 0) {
    	pageView = inflater.inflate(R.layout.fragment_menudj, null);

    GridView grid_menu = (GridView) pageView.findViewById(R.id.grid_menudj);
    // Nine items are shown when AccountUtil.simoperator equals one of three operator codes,
    // otherwise seven. The label and drawable arrays are paired by index, so they must keep the
    // same length and order.
    if("45201".equals(AccountUtil.simoperator) || "45204".equals(AccountUtil.simoperator) || "45202".equals(AccountUtil.simoperator)) {
    	final String[] label = {"Việt Nam","Quốc Tế","Radio","Phim HOT","Phim bộ","Bóng đá","Âm nhạc","Cá nhân","Tùy chỉnh"};
	    ImageGridMenuAdapter adapter = new ImageGridMenuAdapter(container.getContext(), label, new int[]{
	    		R.drawable.vietnam,R.drawable.thegioi,R.drawable.radio,R.drawable.phimhot,R.drawable.phimbo,R.drawable.bongda,R.drawable.amnhac,R.drawable.canhan,R.drawable.caidat});
	    grid_menu.setAdapter(adapter);
	    grid_menu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Branch numbers follow the nine-item label array; reordering labels means
				// renumbering these branches.
				if(position == 0) {	
					// The list opens unless an ad title and package are both set, that package is
					// not installed and acc_money is 0 or less; then the install dialog is shown
					// instead. Example: uninstalled ad package with balance 0 shows the dialog;
					// the same package with balance 5 opens the list.
					if(!"".equals(AdsUtils.curTitleAds) && !"".equals(AdsUtils.curPackageAds) && !MrKoolAPK.installedApk(mContext, AdsUtils.curPackageAds) && AccountUtil.acc_money <= 0 ) {
						AccountUtil.showDialogInstallAds(mContext);
					} else {
					// kênh Việt Nam  
						Intent intent = new Intent(mContext, ListChannelAcitivity.class);
						// Channel list type passed as a string; branches 0, 1 and 2 send "0", "1"
						// and "2", with the tapped label as title.
						intent.putExtra("typechannel", "0");
						intent.putExtra("title", label[position]);
						mContext.startActivity(intent);
					}
				} else if(position == 1) {
				// kênh Quốc tế
					Intent intent = new Intent(mContext, ListChannelAcitivity.class);
					intent.putExtra("typechannel", "1");
					intent.putExtra("title", label[position]);
					mContext.startActivity(intent);
				} else if(position == 2) {
				// kênh Radio
					Intent intent = new Intent(mContext, ListChannelAcitivity.class);
					intent.putExtra("typechannel", "2");
					intent.putExtra("title", label[position]);
					mContext.startActivity(intent);
				} else if(position == 3) {
					if(!"".equals(AdsUtils.curTitleAds) && !"".equals(AdsUtils.curPackageAds) && !MrKoolAPK.installedApk(mContext, AdsUtils.curPackageAds) && AccountUtil.acc_money <= 0 ) {
						AccountUtil.showDialogInstallAds(mContext);
					} else {
						Intent intent = new Intent(mContext, ListVideoAcitivity.class);
						// Video category id passed as a string, with the tapped label as title;
						// the same Intent pattern repeats for each video branch.
						intent.putExtra("idcategory", "15");
						intent.putExtra("title", label[position]);
						mContext.startActivity(intent);
					}
				} else if(position == 4) {
					if(!"".equals(AdsUtils.curTitleAds) && !"".equals(AdsUtils.curPackageAds) && !MrKoolAPK.installedApk(mContext, AdsUtils.curPackageAds) && AccountUtil.acc_money <= 0 ) {
						AccountUtil.showDialogInstallAds(mContext);
					} else {
						Intent intent = new Intent(mContext, ListVideoAcitivity.class);
						intent.putExtra("idcategory", "14");
						intent.putExtra("title", label[position]);
						mContext.startActivity(intent);
					}
				} else if(position == 5) {
				// category Bóng đá
					Intent intent = new Intent(mContext, ListVideoAcitivity.class);
					intent.putExtra("idcategory", "35");
					intent.putExtra("title", label[position]);
					mContext.startActivity(intent);
				} else if(position == 6) {
				// category Âm nhạc
					Intent intent = new Intent(mContext, ListVideoAcitivity.class);
					intent.putExtra("idcategory", "19");
					intent.putExtra("title", label[position]);
					mContext.startActivity(intent);
				} else if(position == 7) {
					Intent intent = new Intent(mContext, CaNhanActivity.class);
					mContext.startActivity(intent);
				} else if(position == 8) {
					Intent intent = new Intent(mContext, TuyChinhMenu.class);
					mContext.startActivity(intent);
				}
			}
		});
    } else {
    	// Seven-item menu without the two ad-gated video entries, so positions 3 to 6 here open
    	// what positions 5 to 8 open in the nine-item menu, and no branch checks the ad gate.
    	final String[] label = {"Việt Nam","Quốc Tế","Radio","Bóng đá","Âm nhạc","Cá nhân","Tùy chỉnh"};
	    ImageGridMenuAdapter adapter = new ImageGridMenuAdapter(container.getContext(), label, new int[]{
	    		R.drawable.vietnam,R.drawable.thegioi,R.drawable.radio,R.drawable.bongda,R.drawable.amnhac,R.drawable.canhan,R.drawable.caidat});
	    
	    grid_menu.setAdapter(adapter);
	    
	    grid_menu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 0) {
				// kênh Việt Nam  
					Intent intent = new Intent(mContext, ListChannelAcitivity.class);
					intent.putExtra("typechannel", "0");
					intent.putExtra("title", label[position]);
					mContext.startActivity(intent);
				} else if(position == 1) {
				// kênh Quốc tế
					Intent intent = new Intent(mContext, ListChannelAcitivity.class);
					intent.putExtra("typechannel", "1");
					intent.putExtra("title", label[position]);
					mContext.startActivity(intent);
				} else if(position == 2) {
				// kênh Radio
					Intent intent = new Intent(mContext, ListChannelAcitivity.class);
					intent.putExtra("typechannel", "2");
					intent.putExtra("title", label[position]);
					mContext.startActivity(intent);
				} else if(position == 3) {
				// category Bóng đá
					Intent intent = new Intent(mContext, ListVideoAcitivity.class);
					intent.putExtra("idcategory", "35");
					intent.putExtra("title", label[position]);
					mContext.startActivity(intent);
				} else if(position == 4) {
				// category Âm nhạc
					Intent intent = new Intent(mContext, ListVideoAcitivity.class);
					intent.putExtra("idcategory", "19");
					intent.putExtra("title", label[position]);
					mContext.startActivity(intent);
				} else if(position == 5) {
					Intent intent = new Intent(mContext, CaNhanActivity.class);
					mContext.startActivity(intent);
				} else if(position == 6) {
					Intent intent = new Intent(mContext, TuyChinhMenu.class);
					mContext.startActivity(intent);
				}
			}
		});
    }
   
    ((ViewPager) container).addView(pageView, 0);
   } else if(position == 1) {
   // LAYOUT TRÊN TAB CHAT
   // tab chat
	   pageView = inflater.inflate(R.layout.activity_chat, null);
	   // These fields must be set before changeKeyboardHeight below, which writes layout params
	   // onto emoticonsCover.
	   chatList = (ListView) pageView.findViewById(R.id.chat_list);
	   parentLayout = (LinearLayout) pageView.findViewById(R.id.list_parent);
	   emoticonsCover = (LinearLayout)pageView.findViewById(R.id.footer_for_emoticons);
	   
	   // Inflated without a parent and not added to the page; it becomes the PopupWindow content
	   // in enablePopUpView.
	   popUpView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.emoticons_popup, null);
	   float popUpheight = mContext.getResources().getDimension(R.dimen.keyboard_height);
	   // Seeds keyboardHeight from a dimension so the popup has a size before the keyboard has
	   // been measured; a value of 100 px or less is ignored, leaving keyboardHeight at 0.
	   changeKeyboardHeight((int) popUpheight);
	   
	   ImageView emoticonsButton = (ImageView)pageView.findViewById(R.id.emoticons_button);

	   emoticonsButton.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   // Toggles the popup. On each open it takes the latest measured keyboard height. If
			   // the keyboard is hidden, emoticonsCover, sized to that height, is shown so the
			   // page keeps room below the input; if the keyboard is up, it already takes that
			   // space.
			   if (!popupWindow.isShowing()) {
			       popupWindow.setHeight(keyboardHeight);
			       if (isKeyBoardVisible) {
			    	   emoticonsCover.setVisibility(LinearLayout.GONE);
			       } else {
			    	   emoticonsCover.setVisibility(LinearLayout.VISIBLE);
			       }
			       popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
			   } else {
			       popupWindow.dismiss();
			   }
		   }
	   });

	   // Order matters: emoticons must be loaded before the ChatGetter below renders codes, and
	   // popupWindow must exist before any of the handlers above can run.
	   readEmoticons();
	   enablePopUpView();
	   checkKeyboardHeight(parentLayout);
	   
	   enableFooterView(pageView);

	   // Loads the room once when the page is built; the result is applied on the UI thread.
	   instChatGetter = new ChatGetter();
	   instChatGetter.execute();
	   
	   ((ViewPager) container).addView(pageView, 0);
   } else if(position == 2) {
   // tab ứng dụng giải trí
	   pageView = inflater.inflate(R.layout.layout_giaitri, null);
	    
	   ListView list_giaitri = (ListView) pageView.findViewById(R.id.list_giaitri);
	   
	   // The list view is handed over before execute because onPostExecute sets its adapter.
	   AppGameGetter appGameGett = new AppGameGetter();
	   appGameGett.setList_giaitri(list_giaitri);
	   appGameGett.execute();
	   
	   ((ViewPager) container).addView(pageView, 0);
   }

    return pageView;
    }

  /**
   * Loads all 54 bitmaps synchronously on the calling thread, here the UI thread during
   * instantiateItem.
   */
  private void readEmoticons() {
  	emoticons = new Bitmap[NO_OF_EMOTICONS];
  	for (short i = 0; i < NO_OF_EMOTICONS; i++) {
  		emoticons[i] = getImage(((i + 1) + ".png"));
  	}
  }

  
  /**
   * Wires the chat input and send button found in the inflated chat page.
   */
  private void enableFooterView(View view) {
	  this.content = (EditText) view.findViewById(R.id.chat_content);
	  
	  // Tapping the input closes the emoticon popup so the keyboard takes its place.
	  content.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (popupWindow.isShowing()) {
                  popupWindow.dismiss();
              }
          }
	     });
	  
	  ImageView postButton = (ImageView) view.findViewById(R.id.btn_send);

	  postButton.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v)	 {
	          // Empty input does nothing; text made only of spaces is still sent.
	          if (content.getText().toString().length() > 0) {
	        	  String noidung = content.getText().toString();
	        	  System.out.println("noidung: "+noidung);
	        	  // The text is already captured in noidung, so clearing the field here does not
	        	  // affect what is sent.
	        	  content.setText("");
	        	  InputMethodManager imm = 
	    		  	    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	        	  imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
	        	  
	        	  // Only the message is URL-encoded; device_id and app_code are appended as they
	        	  // are. Example: "hi [3]" is sent as "hi+%5B3%5D".
	        	  final String url = "http://service.example:8886/mAccount_Web/mbn/addchat?deviceid="+AccountUtil.device_id+"&appcode="+AccountUtil.app_code+"&noidung="+encodeQueryValue(noidung);
	        	  System.out.println("url: "+url);
	        	  // The Thread is never started; it serves only as a Runnable, so run executes on
	        	  // the executor's worker thread.
	        	  Thread userThread = new Thread() {
						public void run() {
							AccountUtil.runUrl(mContext, url);
						}
	        	  };
	        	  AsyncTask.SERIAL_EXECUTOR.execute(userThread); // before the reload below, so the room shows it
	        	  ChatGetter instChatGetter = new ChatGetter();
	        	  instChatGetter.execute();
	          }
	      }
	  });
  }
  
  /**
   * Form-encodes as UTF-8, which every Java platform supports, so the checked exception is only
   * wrapped as an unchecked one.
   */
  private static String encodeQueryValue(String value) {
	  try {
		  return URLEncoder.encode(value, "UTF-8");
	  } catch (UnsupportedEncodingException e) {
		  throw new IllegalStateException(e);
	  }
  }
  
  /**
   * Adds a listener that runs on every global layout pass of the chat page, estimating the
   * keyboard height from how much of the root view lies below the visible frame.
   */
  private void checkKeyboardHeight( final View parentLayout) {

      parentLayout.getViewTreeObserver()
              .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                  @Override
                  public void onGlobalLayout() {

                      Rect r = new Rect();
                      parentLayout.getWindowVisibleDisplayFrame(r);

                      int screenHeight = parentLayout.getRootView()
                              .getHeight();
                      // Example: root height 1920 and visible bottom 1100 give 820, so the
                      // keyboard counts as visible and keyboardHeight becomes 820. When it closes
                      // and the gap falls to 0, 820 - 0 > 50 dismisses the popup.
                      int heightDifference = screenHeight
                              - (r.bottom);

                      if ((previousHeightDiffrence - heightDifference) > 50) {
                          popupWindow.dismiss();
                      }

                      previousHeightDiffrence = heightDifference;
                      // A gap of 100 px or less counts as no keyboard and leaves keyboardHeight
                      // unchanged.
                      if (heightDifference > 100) {

                          isKeyBoardVisible = true;
                          changeKeyboardHeight(heightDifference);

                      } else {

                          isKeyBoardVisible = false;

                      }

                  }
              });

  }
  
  /**
   * Heights of 100 px or less are ignored; otherwise the height is stored and emoticonsCover is
   * resized to full width and that height.
   */
  private void changeKeyboardHeight(int height) {

      if (height > 100) {
          keyboardHeight = height;
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                  LayoutParams.FILL_PARENT, keyboardHeight);
          emoticonsCover.setLayoutParams(params);
      }

  }
  
  /**
   * Builds the popup's pager from "1.png" to "54.png", the same names readEmoticons loads, so the
   * n inserted by myClick shows the same picture in the chat list.
   */
  private void enablePopUpView() {
      ViewPager pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
      // Keeps three emoticon pages on each side alive instead of rebuilding them while swiping.
      pager.setOffscreenPageLimit(3);
      ArrayList<String> paths = new ArrayList<String>();
      for (short i = 1; i <= NO_OF_EMOTICONS; i++) {
        paths.add(i + ".png");
      }
      EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter((Activity)mContext, paths,
              myClick);
      pager.setAdapter(adapter);

      // Sized with keyboardHeight at this moment; the button handler resets the height on each
      // open. The false argument makes it non-focusable, so it does not take focus from the input.
      popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT,
              keyboardHeight, false);
      // However the popup closes, emoticonsCover is hidden so the reserved space collapses.
      popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

          @Override
          public void onDismiss() {

        	  emoticonsCover.setVisibility(LinearLayout.GONE);

          }
      });

  }
  
  /**
   * Reads from the "emoticons/" asset folder; if open throws, the error is only printed and in
   * stays null when passed to decodeStream.
   */
  private Bitmap getImage(String path) {
	    AssetManager mngr = mContext.getAssets();
	    InputStream in = null;
	    try {
	      in = mngr.open("emoticons/" + path);
	    } catch (final Exception e) {
	      e.printStackTrace();
	    }
	    return BitmapFactory.decodeStream(in, null, null);
	  }
  
  /**
   * Fetches the app list in the background, using a per-day cache, and builds the list on the UI
   * thread.
   */
  private class AppGameGetter extends AsyncTask<Void, Void, Void> {

  	  /**
  	   * Must be set through setList_giaitri before execute; onPostExecute sets its click listener
  	   * and adapter.
  	   */
  	  ListView list_giaitri;
  	  GiaiTriAdapter adapter;
   
      JSONArray datas = null;
   
      JSONObject json = null;
      
      String url_appgame = "http://service.example:8886/mAccount_Web/mbn/getgame?channel=";
      
      // list ads
      ArrayList<HashMap<String, String>> list_ads = new ArrayList<HashMap<String, String>>();
      
      public AppGameGetter() {

  	  }
      	  public ListView getList_giaitri() {
			return list_giaitri;
		}
		public void setList_giaitri(ListView list_giaitri) {
			this.list_giaitri = list_giaitri;
		}
		
      @Override
      protected void onPreExecute() {
          super.onPreExecute();
      }
      
      protected Void doInBackground(Void... params) {
      	// Appends the channel code inside doInBackground; an AsyncTask instance runs only once, so
      	// it is appended once.
      	url_appgame = url_appgame + AccountUtil.channel_code;
          
          JSONParser jParser = new JSONParser();
          try {
          	Calendar c = Calendar.getInstance();
          	int year = c.get(Calendar.YEAR);
          	int month = c.get(Calendar.MONTH) + 1;
          	int day = c.get(Calendar.DAY_OF_MONTH);
          	// Calendar.MONTH is zero-based, hence + 1. The key changes each calendar day, so a
          	// response is reused until the day changes, and this file never removes older keys.
          	String date = day+"/"+month+"/"+year;
          	
          	// cached per day and url
          	String key = "APPGAME|"+date+"url|"+url_appgame;
          	SharedPreferences preferences = mContext.getSharedPreferences("appdjpro",
                      Activity.MODE_PRIVATE);
          	// A cache hit is parsed from the stored string with no network request.
          	String cacheValue = preferences.getString(key, null);
          	if(cacheValue != null) {
          		json = new JSONObject(cacheValue);
          	} else {
          		// On a miss, the response is fetched and stored. If json is null here, toString
          		// throws, the catch below logs it and nothing is cached, so the next run fetches
          		// again.
          		json = jParser.getJSONFromUrl(mContext, url_appgame);
          		SharedPreferences sharedPreferences = mContext.getSharedPreferences("appdjpro", Activity.MODE_PRIVATE);
                  SharedPreferences.Editor edit = sharedPreferences.edit();
                  edit.putString(key, json.toString());
                  edit.commit();
          	}
          } catch (Exception e) {
              e.printStackTrace();
          }
      	return null;
      }

      @Override
      protected void onPostExecute(Void result) {
     	 // A task runs once, so list_ads is normally still empty here.
     	 if(list_ads != null && list_ads.size() > 0) {
     		try {
   	        	list_ads.clear();
   	        } catch (Exception e) {
   	        	e.printStackTrace();
   	        }
       	}
     	 
     	 try {
	 		 if(json != null) {
	        	 // Expects {"data":{"item":[...]}}. A missing key throws JSONException, the catch
	        	 // logs it, and no adapter is set.
	        	 JSONObject data = json.getJSONObject("data");
	        	 datas = data.getJSONArray("item");
	        	 
	        	 // Each item is copied into a HashMap under the same nine keys, the form
	        	 // GiaiTriAdapter receives.
	        	 for (int i = 0; i < datas.length(); i++) {
	 	            JSONObject item = datas.getJSONObject(i);
	 	            // Storing each json item in variable
	 	            String app_manager_id = item.getString("app_manager_id");
	 	            String app_name = item.getString("app_name");
	 	            String app_description = item.getString("app_description");
	 	            String avatar = item.getString("avatar");
	 	            String total_download = item.getString("total_download");
	 	            String total_view = item.getString("total_view");
	 	            String total_like = item.getString("total_like");
	 	            String app_content = item.getString("app_content");
	 	            String url_download = item.getString("url_download");

	 	            // creating new HashMap
	 	            HashMap<String, String> item_event = new HashMap<String, String>();
	 	            item_event.put("app_manager_id", app_manager_id);
	 	            item_event.put("app_name", app_name);
	 	            item_event.put("app_description", app_description);
	 	            item_event.put("avatar", avatar);
	 	            item_event.put("total_download", total_download);
	 	            item_event.put("total_view", total_view);
	 	            item_event.put("total_like", total_like);
	 	            item_event.put("app_content", app_content);
	 	            item_event.put("url_download", url_download);

	 	            // adding HashList to ArrayList
	 	            list_ads.add(item_event);
	 	          }
	        	 
	        	// When click item
	 	        if (list_ads != null && list_ads.size() > 0) {
	 	        	// The click handler reads values back from the row's text views rather than
	 	        	// from list_ads, so it depends on the row layout holding txt_content,
	 	        	// tv_title, txt_id and url_download. txt_id is passed on as "idevent".
	 	        	list_giaitri.setOnItemClickListener(new OnItemClickListener() {
	 	  				@Override
	 	  				@SuppressWarnings("unchecked")
	 	  				public void onItemClick(AdapterView<?> parent,
	 	  						View view, int position, long id) {
	 	  					TextView txt_conten = (TextView) view
	 	  							.findViewById(R.id.txt_content);
	 	  					String str_content = txt_conten.getText().toString();
	 	  					
	 	  					TextView txt_title = (TextView) view.findViewById(R.id.tv_title);
	 	  					TextView txt_id = (TextView) view.findViewById(R.id.txt_id);
	 	  					TextView url_download = (TextView) view.findViewById(R.id.url_download);
	 	  					
	 	  					Intent intent = new Intent(mContext, DetailGiaiTri.class);
	 	  					intent.putExtra("title", txt_title.getText().toString());
	 	  					intent.putExtra("idevent", txt_id.getText().toString());
	 	  					intent.putExtra("content", str_content);
	 	  					intent.putExtra("urldownload", url_download.getText().toString());
	 	  					mContext.startActivity(intent);
	 	  				}
	 	  			});
	 	        	
	 	        	// The adapter is set only when at least one item was parsed; an empty list
	 	        	// leaves the view without one.
	 	        	adapter = new GiaiTriAdapter(mContext, list_ads);
	 				this.getList_giaitri().setAdapter(adapter);
	               } 
	    	}
     	} catch (Exception e) {
     		e.printStackTrace();
     	}
      }//onPostExecute
   } 
  
  
  /**
   * Loads the chat room. A new instance is created for every load, because an AsyncTask can only
   * be executed once.
   */
  private class ChatGetter extends AsyncTask<Void, Void, Void> {

	      /**
	       * Built when the task is constructed, using AccountUtil.app_code as it is at that
	       * moment.
	       */
	      String url_get_chat = "http://service.example:8886/mAccount_Web/mbn/getchat?appcode="+AccountUtil.app_code;
	   
	      JSONArray datas = null;
	   
	      JSONObject json = null;
	      ArrayList<String> lsNick = new ArrayList<String>();
	      public ChatGetter() {
			
		  }
	      @Override
	      protected void onPreExecute() {
	          super.onPreExecute();
	      }
	   
	      protected Void doInBackground(Void... params) {
	          JSONParser jParser = new JSONParser();
	          // A failed fetch is only logged and leaves json null; onPostExecute then shows an
	          // empty room.
	          try {
	              // get JSON data from URL
	              json = jParser.getJSONFromUrl(mContext, url_get_chat);
	          } catch (Exception e) {
	              e.printStackTrace();
	          }
	      	return null;
	      }

	      @Override
	      protected void onPostExecute(Void result) {
	     	 // lsNick and the shared chats list are cleared before being refilled, so each load
	     	 // replaces the room instead of appending to it.
	     	 if(lsNick != null && lsNick.size() > 0) {
		          lsNick.clear();
		     }
	     	 if(chats != null && chats.size() > 0) {
	     		chats.clear();
	     	 }
	     	try {
		 		 if(json != null) {
		        	 JSONObject data = json.getJSONObject("data");
		        	 datas = data.getJSONArray("item");
		        	 
		        	 for (int i = 0; i < datas.length(); i++) {
		 	            JSONObject item = datas.getJSONObject(i);
		 	            // Storing each json item in variable
		 	            String acc_name = item.getString("acc_name");
		 	            String chat_content = item.getString("chat_content");
		 	            String device_id = item.getString("device_id");
		 	            // The value is discarded, but getString throws if the key is missing, so
		 	            // each item still needs create_date.
		 	            item.getString("create_date");
		 	         	String strnick = "";
		 	
		 	            // The nickname falls back to device_id when acc_name is empty.
		 	            if(acc_name == null || "".equals(acc_name)) {
		 	            	strnick = device_id;
		 	            } else {
		 	            	strnick = acc_name;
		 	            }
		 	            
		 	            lsNick.add(strnick);
		 	            
		 	           // "[n]" in a message is shown as emoticon n
		 	           if(chat_content != null && chat_content.contains("[") && chat_content.indexOf("]", chat_content.indexOf("[")) > 0) {
		 	        	   int openIndex = chat_content.indexOf("[");
		 	        	   int closeIndex = chat_content.indexOf("]", openIndex);
		 	        	   
		 	        	   String code = chat_content.substring(openIndex+1, closeIndex);
		 	        	   System.out.println("iz: "+code);
		 	        	   
		 	        	   String before = chat_content.substring(0, openIndex);
		 	        	   String after = chat_content.substring(closeIndex+1);
		 	        	   System.out.println("izl: "+before);
		 	        	   System.out.println("izr: "+after);
		 	        	   // Codes holding a dot or another bracket, such as "[1.5]", are kept as
		 	        	   // plain text.
		 	        	   if(code.contains(".") || code.contains("[") || code.contains("]")) {
		 	        		  SpannableString scontent = new SpannableString(chat_content);
		     	        	  chats.add(scontent);
		 	        	   } else {
		 	        		   // An empty code such as "[]" is treated as not a number and kept as
		 	        		   // plain text.
		 	        		   boolean isnumber = code.length() > 0;
		 	        		   int charIndex = 0;
		 	        		   for(charIndex=0;charIndex<code.length();charIndex++) {
		 	        			   if(code.charAt(charIndex) < '0' || code.charAt(charIndex) > '9') {
		 	        				  isnumber = false;
		 	        				  break;
		 	        			   }
		 	        		   }
		 	        		   if(isnumber) {
		 	        			 final String index = code + ".png";
				 	        	 // The getter ignores source and uses the captured index. "3.png"
				 	        	 // gives 3 - 1 = 2, that is emoticons[2], loaded from 3.png.
				 	        	 // Out-of-range codes are clamped: "0" shows the first emoticon,
				 	        	 // and "99" shows the last, index 53.
				 	        	 ImageGetter imageGetter = new Html.ImageGetter() {

				            		@Override
				            		public Drawable getDrawable(String source) {
				            			StringTokenizer st = new StringTokenizer(index,".");
				            			int idex = Integer.parseInt(st.nextToken())-1;
				            			if(idex < 0) {
				            				idex = 0;
				            			}
				            			if(idex >= emoticons.length) {
				            				idex = emoticons.length - 1;
				            			}
				            			Drawable drawable = new BitmapDrawable(mContext.getResources(), emoticons[idex]);
				            			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				            			return drawable;
				            		}
				            	 };
				            	 // The code is replaced by an img tag, so the emoticon is drawn
				            	 // between the text before and after it.
				            	 Spanned spanned = Html.fromHtml(before+"<img src ='" + index + "'/>"+after, imageGetter, null);
				            	 chats.add(spanned);
		 	        		   } else {
			     	        	   SpannableString scontent = new SpannableString(chat_content);
			     	        	   chats.add(scontent);
		 	        		   }
		 	        	   }
		 	              
		 	           } else {
		 	        	   // Messages without a "[ ... ]" pair are stored as plain text.
		 	        	   SpannableString scontent = new SpannableString(chat_content);
		 	        	   chats.add(scontent);
		 	           }
		 	          }
		        	 
		    	}
	     		// A new adapter is built on every load, even when json is null, so a failed fetch
	     		// shows an empty room.
	     		mAdapter = new ChatListAdapter(mContext, chats, lsNick);
		        chatList.setAdapter(mAdapter);
		        
		        // Touching the list closes the emoticon popup; returning false lets the list still
		        // scroll.
		        chatList.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		              if (popupWindow.isShowing()) {
		                  popupWindow.dismiss();
		              }
		              return false;
		            }
		          });
	     	} catch (JSONException e) {
     			e.printStackTrace();
     		}
	      }//onPostExecute
	   }
  
  
  /**
   * Removes the same view that instantiateItem added and returned.
   */
  @Override
  public void destroyItem(final View container, final int position, final Object view)
    {
    ((ViewPager) container).removeView((View) view);
    }

  @Override
  public void finishUpdate(final View container)
    {
    }

  @Override
  public boolean isViewFromObject(final View view, final Object object)
    {
    // Identity comparison works because instantiateItem returns the page view itself as the key.
    return view == object;
    }

  @Override
  public void restoreState(final Parcelable state, final ClassLoader loader)
    {
    }

  @Override
  public Parcelable saveState()
    {
    // No state is saved and restoreState does nothing, so pages are rebuilt and data refetched
    // when the pager is recreated.
    return null;
    }

  @Override
  public void startUpdate(final View container)
    {
    }

  /**
   * Provides the context in which the pager is run.
   */
  protected transient Activity mContext;
  }

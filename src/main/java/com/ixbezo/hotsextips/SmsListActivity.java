/*
 * Shows a list of text messages one at a time with a coloured background, and lets the user keep a
 * separate favourites list. At startup the messages come from a file in the app's private storage,
 * or from the bundled sms.xml asset when that file cannot be read, and favourites come from
 * favo.xml. Both files hold one URI-encoded entry per line. Arrow buttons move through whichever
 * list is active, chosen by isAddOrDelete. Position, font size, background colour and favourites
 * are saved to SharedPreferences and favo.xml in onPause, and restored on the next start. The
 * lists and counters are static, so other screens can read and change them.
 */
package com.ixbezo.hotsextips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the touch listener of the layout and the text view and passes their events
 * to a GestureDetector, but none of the gesture callbacks acts on a gesture.
 */
public class SmsListActivity extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener 
{
	RelativeLayout layout;
	TextView content;
	TextView step;
	/**
	 * Every loaded message, in file order. Entry 0 is never shown by navigation: index starts at
	 * 1, prevsms stops at 1, and the counter reads index over size minus one.
	 */
	public static List<String> smsList = new ArrayList<String>();
		
	private final int REQUEST_CODE_ONE=1; 
	private final int REQUEST_CODE_TWO=2;
	
	private ViewFlipper viewFlipper;     
	private Animation slideLeftIn;     
	private Animation slideLeftOut;     
	private Animation slideRightIn;     
	private Animation slideRightOut;     
	
	
	private ImageView  prev;
	private ImageView  next;
	private ImageView  addOrDelete;
	private ImageView  back;
	private ImageView  moreTip;
	
	/**
	 * True while browsing smsList, false while browsing favoList; it picks the list that the
	 * arrows, the add/delete button and onResume work on.
	 */
	public static boolean isAddOrDelete;
	/**
	 * Position in smsList, kept between 1 and len-1 by nextsms and prevsms; it is saved under
	 * "INDEX" in onPause.
	 */
	public static int index;
	/**
	 * Zero-based position in favoList; toasts show favoIndex+1 so the user sees a count starting
	 * at 1.
	 */
	public static int favoIndex;
	public static int fontSize = 20;
	public static int fontColor = 0;
	/**
	 * Background colour applied after the Settings screen returns; the value -1 is treated as
	 * black in onActivityResult.
	 */
	public static int backColor = 0;
	
	public static boolean startFlag = false;
	
	public static int which = 0;
	
	/**
	 * Cached smsList size, refreshed in onCreate and onResume; nextsms bounds index against it,
	 * not against the live list.
	 */
	private int len;
	/**
	 * Cached favoList size, taken when favourites mode is entered and decremented on each delete;
	 * entries added while browsing favourites are not counted.
	 */
	private int favoLen;
	public static List<String> favoList = new ArrayList<String>();
		
	private TextView  myCustomView = null;

	/**
	 * Ten opaque colours that setColor cycles through; colorIndex is the next one to use.
	 */
	int color[] = new int[10];
	int colorIndex = 0;
	GestureDetector mGestureDetector;//detect gesture 
	private static final int FLING_MIN_DISTANCE = 100;//gesture min distance
	private static final int FLING_MIN_VELOCITY = 200;//gesture min velocity
	
	private static final int ITEM1 = Menu.FIRST + 1;
	private static final int ITEM2 = Menu.FIRST + 2;
	private static final int ITEM3 = Menu.FIRST + 3;
	private static final int ITEM4 = Menu.FIRST + 4;
	private static final int ITEM5 = Menu.FIRST + 5;
	private static final int ITEM6 = Menu.FIRST + 6;
	private static final int ITEM7 = Menu.FIRST + 7;
	private static final int ITEM8 = Menu.FIRST + 8;
	private static final int ITEM9 = Menu.FIRST + 9;
	private static final int ITEM10 = Menu.FIRST + 10;
	private static final int ITEM11 = Menu.FIRST + 11;

	/**
	 * SharedPreferences file names. The font size is stored under "history", the index under
	 * "index" and the background colour under "background_color".
	 */
	private static final String SETTING = "history";
	private static final String SETTING_TWO = "index";
	private static final String SETTING_THREE = "font_color";
	private static final String SETTING_FOUR = "background_color";

	
	//out file path
	private static final String PATH = "/data/data/com.ixbezo.hotsextips/files/";
	
	/**
	 * Message file read at startup and again in onResume when startFlag is set; one URI-encoded
	 * message per line.
	 */
	private static final String FILEPATH = "/data/data/com.ixbezo.hotsextips/files/picsite.xml";
	
	private static final String FAVOPATH = "/data/data/com.ixbezo.hotsextips/files/favo.xml";
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list2);
        mGestureDetector = new GestureDetector(this);
        
        // Screens wider than 320 pixels get a larger default font (35, otherwise 25); a size saved
        // earlier overrides either default.
        if( getScreenWidth() > 320 )
        {
        	SmsListActivity.fontSize = this.getSharedPreferences(SETTING, MODE_PRIVATE).getInt("SIZE", 35); 
        }
        else
        {
        	SmsListActivity.fontSize = this.getSharedPreferences(SETTING, MODE_PRIVATE).getInt("SIZE", 25); 
        }
                        
        layout = (RelativeLayout)findViewById(R.id.layout);
        
        // Long-pressing the background opens FileEditActivity. This works because onTouch returns
        // the detector's result, which is false, so the view still runs its own long-click
        // handling.
        layout.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) 
			{
				Intent intent = new Intent(SmsListActivity.this, FileEditActivity.class);
				startActivity(intent);
				return true;
			}
        	
        });
        
        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);        
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);        
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);        
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);        
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);        
        
        
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in); 
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in); 
        
       
        myCustomView = (TextView)findViewById(R.id.textContent);
        myCustomView.setTextSize(SmsListActivity.fontSize);
        myCustomView.setOnTouchListener(this);//add listener 
        myCustomView.setLongClickable(true);
        
        layout.setOnTouchListener(this);//add listener 
        layout.setLongClickable(true);
       
        // Colours are stored as packed ARGB ints, alpha 255, so each background is fully opaque.
        color[0] = Color.argb(255, 155, 22, 122);
        color[1] = Color.argb(255, 208, 85, 85);
        color[2] = Color.argb(255, 205, 104, 57);
        color[3] = Color.argb(255, 147, 112, 219);
        color[4] = Color.argb(255, 255, 110, 180);
        color[5] = Color.argb(255, 107, 142, 35);
        color[6] = Color.argb(255, 32, 178, 170);
        color[7] = Color.argb(255, 105, 105, 105);
        color[8] = Color.argb(255, 205, 92, 92);
        color[9] = Color.argb(255, 205, 92, 92);
       
        setColor();
        
        // readPicFile clears smsList only once the file is open, so a missing file leaves the list
        // as it was and the bundled asset fills it instead.
        if(!readPicFile(FILEPATH))
        {
        	getXML();
        }
        
        this.readFavo(FAVOPATH);
        
    	// Both loaders set index to 1, but the saved index replaces that here, so the user resumes
    	// at the last message viewed, unless the list is now too short for it and starts at 1 again.
    	index = this.getSharedPreferences(SETTING_TWO, MODE_PRIVATE).getInt("INDEX", 1); 
        len = SmsListActivity.smsList.size();
        if(index >= len)
        {
        	index = 1;
        }
        
	    // The first message is shown only when the saved index is still inside the list and at
	    // least one real entry exists past slot 0. For example, with len 11 and index 4 the toast
	    // reads "4/10".
	    if(index < len && len>1)
	    {   	
		    String res = SmsListActivity.smsList.get(index);

		    myCustomView.setText(res);
		    viewFlipper.setInAnimation(slideLeftIn);     
		    viewFlipper.setOutAnimation(slideLeftOut);     
		    viewFlipper.showNext(); 
		    
		    Toast.makeText(getApplicationContext(), 
				   Integer.toString(index)+"/"+Integer.toString(len-1), 
				   Toast.LENGTH_SHORT).show();
	    }
	    
        prev = (ImageView) findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener()
        {
            @Override
        	public void onClick(View arg0)
        	{   
            	prevsms();    	
            }
        });
        
        next = (ImageView) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
        	public void onClick(View arg0)
        	{   
            	nextsms();    	
            }
        });          
        
        back = (ImageView)findViewById(R.id.back);
        back.setVisibility(View.INVISIBLE);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
        	public void onClick(View arg0)
        	{   
            	// Returns from favourites mode to the main list at the position index had before
            	// favourites were opened.
            	isAddOrDelete = true;
            	Drawable  drawable = getResources().getDrawable(R.drawable.add);
            	addOrDelete.setBackgroundDrawable(drawable);
            	back.setVisibility(View.INVISIBLE);
            	myCustomView.setText(SmsListActivity.smsList.get(index));
            	viewFlipper.setInAnimation(slideLeftIn);     
    		    viewFlipper.setOutAnimation(slideLeftOut);     
    		    viewFlipper.showNext();
    		    
    		    Toast.makeText(getApplicationContext(), 
        				   Integer.toString(index)+"/"+Integer.toString(len-1), 
        				   Toast.LENGTH_SHORT).show();
    		   
            }
        }); 
        
        // The activity always starts in main-list mode, with the add icon on the shared button.
        isAddOrDelete = true;
        //add to favorate or delete from favorate
        addOrDelete = (ImageView)findViewById(R.id.add);
        Drawable  drawable = getResources().getDrawable(R.drawable.add);
    	addOrDelete.setBackgroundDrawable(drawable);
        addOrDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
        	public void onClick(View arg0)
        	{   
            	// In main-list mode the shown text is appended to favoList; duplicates are not
            	// checked. In favourites mode the shown entry is removed instead.
            	if(isAddOrDelete)
            	{
            		favoList.add(myCustomView.getText().toString());
            		Toast.makeText(getApplicationContext(),"Add to favorite.",Toast.LENGTH_SHORT).show();
            	}
            	else
            	{
            		if(favoLen >0)
            		{
            			favoList.remove(favoIndex);
            			favoLen--;
            			
            			// After a removal the view falls back to a neighbouring entry. For
            			// example, with favoLen 3 and favoIndex 2, deleting gives favoLen 2;
            			// favoIndex now equals favoLen, so it drops to 1 and the toast reads
            			// "2/2". Deleting the last remaining entry just blanks the text.
            			if(0 == favoLen)
            			{
            				myCustomView.setText("");
            			}
            			else if(favoIndex == favoLen)
            			{
            				favoIndex--;
            				myCustomView.setText(SmsListActivity.favoList.get(favoIndex));
                	        
                	        viewFlipper.setInAnimation(slideLeftIn);     
                    	    viewFlipper.setOutAnimation(slideLeftOut);     
                    	    viewFlipper.showNext();
                    	    
                    	    setColor();
                    	    
                    	    Toast.makeText(getApplicationContext(), 
                    				   Integer.toString(favoIndex+1)+"/"+Integer.toString(favoLen), 
                    				   Toast.LENGTH_SHORT).show();
            			}
            			else
            			{
                    		myCustomView.setText(SmsListActivity.favoList.get(favoIndex));
                	        
                	        viewFlipper.setInAnimation(slideLeftIn);     
                    	    viewFlipper.setOutAnimation(slideLeftOut);     
                    	    viewFlipper.showNext();
                    	    
                    	    setColor();
                    	    
                    	    Toast.makeText(getApplicationContext(), 
                    				   Integer.toString(favoIndex+1)+"/"+Integer.toString(favoLen), 
                    				   Toast.LENGTH_SHORT).show();
            			}
            		}
            	}
            }    	
        });
        
        moreTip = (ImageView)findViewById(R.id.more_tips);
        // The category button starts hidden and is never made visible in this class, so its dialog
        // is reached only if some other code shows the view.
        moreTip.setVisibility(View.INVISIBLE);
        moreTip.setOnClickListener(new View.OnClickListener()
        {
            @Override
        	public void onClick(View arg0)
        	{   
            	// The chosen row sets the static which before TipWebView starts: Tips 1, SMS 2,
            	// Facts 6, Jokes 3, Poems 4, Quotes 5. Apps opens ApkWebView and leaves which
            	// unchanged.
            	String[] weeks = new String[] { "Tips","SMS","Facts","Jokes","Poems", "Quotes","Apps"};// 声明数据  

        		new AlertDialog.Builder(SmsListActivity.this).setTitle("Select") 
        				.setItems(weeks, new DialogInterface.OnClickListener() {// 设置一个下拉的列表选择项  
        					public void onClick(DialogInterface dialog, int which) {  
        						switch(which)
        						{
        						case 0:
        						{
        							SmsListActivity.which = 1;
        			            	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
        			        		startActivity(intent);
        			        		break;
        						}
        						case 1:
        						{
        							SmsListActivity.which = 2;
        			            	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
        			        		startActivity(intent);
        			        		break;
        						}
        						case 2:
        						{
        							SmsListActivity.which = 6;
        			            	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
        			        		startActivity(intent);
        			        		break;
        						}
        						case 3:
        						{
        					   		SmsListActivity.which = 3;
            			            	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
            			        		startActivity(intent);
            			        		break;
        						}
        						case 4:
        						{
        					   		SmsListActivity.which = 4;
            			            	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
            			        		startActivity(intent);
            			        		break;
        						}
        						case 5:
        						{
        					   		SmsListActivity.which = 5;
            			            	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
            			        		startActivity(intent);
            			        		break;
        						}
        						case 6:
        						{
        							Intent intent = new Intent(SmsListActivity.this, ApkWebView.class);
        							startActivity(intent);
        							break;
        						}
        						}								
        					}  
        				}).show();    		
            }
        });
        
    }
    
    /**
     * Switches to favourites mode and always starts at the first entry. It swaps the button to the
     * delete icon and shows the back button, which is how the user returns to the main list.
     */
    private void intoFavo()
    {
    	// favoLen is taken here once; later adds to favoList while in this mode are not reflected
    	// until the mode is entered again.
    	favoLen = favoList.size();
    	favoIndex = 0;
    	isAddOrDelete = false;
    	
    	Drawable  drawable = getResources().getDrawable(R.drawable.del);
    	addOrDelete.setBackgroundDrawable(drawable);
    	back.setVisibility(View.VISIBLE);
    	
    	if(favoIndex < favoLen && favoLen>0)
	    {
	        myCustomView.setText( favoList.get(favoIndex) );
	       
	        viewFlipper.setInAnimation(slideLeftIn);     
    	    viewFlipper.setOutAnimation(slideLeftOut);     
    	    viewFlipper.showNext();
    	    
    	    Toast.makeText(getApplicationContext(), 
    				   Integer.toString(favoIndex+1)+"/"+Integer.toString(favoLen), 
    				   Toast.LENGTH_SHORT).show();
	    }
	    else
	    {	    	
	    	myCustomView.setText( "" );
	    	Toast.makeText(getApplicationContext(), 
     				   "No Favorite!", 
     				   Toast.LENGTH_SHORT).show();
	    }
    }
    
    
    /**
     * Returns the default display's width in pixels; onCreate compares it against 320 to choose a
     * font size.
     */
    public int getScreenWidth() 
    {   
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        return dm.widthPixels;
    }    
    
    @Override
    public void onResume()
    {
        super.onResume();		
    	// startFlag is set outside this class. When it is set, the message file is reloaded, which
    	// also resets index to 1, and the flag is cleared whether or not the reload worked.
    	if( startFlag )
    	{
    		if(readPicFile(FILEPATH))
    		{
    			len = SmsListActivity.smsList.size();
    			// The view is refreshed only in main-list mode, so favourites being browsed are
    			// left on screen.
    			if( isAddOrDelete && index<len && len > 0 )
    			{
    				 String res = SmsListActivity.smsList.get(index);
    				 
    				 myCustomView.setText(res);
    				    
    				 viewFlipper.setInAnimation(slideLeftIn);     
    				 viewFlipper.setOutAnimation(slideLeftOut);     
    				 viewFlipper.showNext(); 
    				    
    				 Toast.makeText(getApplicationContext(),
    				    	   Integer.toString(index)+"/"+Integer.toString(len-1),
							   Toast.LENGTH_SHORT).show();			
    			}
    		}
    		startFlag = false;
    	}
    } 	  
 
    /**
     * Saves every setting and the favourites file each time the activity leaves the foreground, so
     * a later onCreate or readFavo sees the latest state.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        SharedPreferences settings = getSharedPreferences(SETTING, MODE_PRIVATE);
	    settings.edit().putInt("SIZE", SmsListActivity.fontSize).commit();
    	
		SharedPreferences set_index = getSharedPreferences(SETTING_TWO, MODE_PRIVATE);
		set_index.edit().putInt("INDEX", index).commit();  
		
		SharedPreferences back_color = getSharedPreferences(SETTING_FOUR, MODE_PRIVATE);
		back_color.edit().putInt("BACKCOLOR", backColor).commit();
		
		
		this.writeFavo(SmsListActivity.FAVOPATH);
    }
    
    /**
     * Sends a disconnect request that carries ChatActivity's user and peer ids. It returns false
     * whatever the request does.
     */
    private boolean  disConnectServer()
    {
    	boolean res = false;
    	MyHttp myGet = new MyHttp(ChatActivity.httpDisconnect
    			+ChatActivity.userID+"&to="+ChatActivity.toID+"&content=bye"+ChatActivity.plat);
    	myGet.httpPost();
    	return res;
    }    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// The back key is always consumed: it opens a confirmation dialog instead of finishing the
    	// activity. Other keys go to the default handling.
    	boolean flag = true;
    	if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(" Exit").setMessage(" Are you sure to exit this app?")
	    	.setNegativeButton("NO",new DialogInterface.OnClickListener() 
	    	{  
	    		public void onClick(DialogInterface dialog, int which) 
	    		{  
	    		}
	    	}).setPositiveButton("YES",new DialogInterface.OnClickListener() 
	    	{  
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
	            	// The disconnect request is sent only while ChatActivity reports a connection;
	            	// System.exit then ends the whole process, not just this activity.
	            	if(ChatActivity.isConnectOrDisconnect)
            		{
            			ChatActivity.runOffMainThread(new Runnable()
            			{
            				public void run()
            				{
            					disConnectServer();
            				}
            			});
            		}
	            	System.exit(0);
	            }  
	        }).show(); 
	      
	     }
		else
	    {  
	    	flag = super.onKeyDown(keyCode, event);  
	    }
		return flag;
    }
    
    /**
     * Applies the current palette colour and advances colorIndex, wrapping from 9 back to 0, so
     * each page turn shows the next colour.
     */
    private void setColor()
    {
    	layout.setBackgroundColor(color[colorIndex]);
		colorIndex++;
		if(colorIndex >= 10)
		{
			colorIndex = 0;
		}
    }
    
	
	//显示下一条 
	private void nextsms() 
	{
		// The position is moved first and moved back if it left the list. For example, with len 5
		// and index 4, index becomes 5, fails 5 < 5, and returns to 4 with nothing shown.
		if(isAddOrDelete)
		{
			index++;
			if(index < len)
			{   
	            String res = SmsListActivity.smsList.get(index);
	            
	            myCustomView.setText(res);
	            
	            viewFlipper.setInAnimation(slideLeftIn);
	            viewFlipper.setOutAnimation(slideLeftOut);
	            viewFlipper.showNext();          
	            setColor();
	           
	            Toast.makeText(getApplicationContext(), 
	    				   Integer.toString(index)+"/"+Integer.toString(len-1), 
	    				   Toast.LENGTH_SHORT).show();
	    	}
			else
			{
				index--;
			}
		}
		else
		{
			favoIndex++;
			if(favoIndex < favoLen)
			{   
	            String res = favoList.get(favoIndex);
	            
	            myCustomView.setText(res);
	            
	            viewFlipper.setInAnimation(slideLeftIn);
	            viewFlipper.setOutAnimation(slideLeftOut);
	            viewFlipper.showNext();          
	            setColor();
	           
	            Toast.makeText(getApplicationContext(), 
	    				   Integer.toString(favoIndex+1)+"/"+Integer.toString(favoLen), 
	    				   Toast.LENGTH_SHORT).show();
	    	}
			else
			{
				favoIndex--;
			}
		}		
	}
	
	//显示上一条
	private void prevsms() 
	{
		if(isAddOrDelete)
		{
			index--;
			// The lower bound is 1, not 0, so slot 0 of smsList is skipped. Favourites below use 0
			// because they have no such slot.
			if(index >= 1)
			{
				String res = SmsListActivity.smsList.get(index);
				myCustomView.setText(res);
				viewFlipper.setInAnimation(slideRightIn);
				viewFlipper.setOutAnimation(slideRightOut);
				viewFlipper.showNext();          
				setColor();
			    Toast.makeText(getApplicationContext(), 
						   Integer.toString(index)+"/"+Integer.toString(len-1), 
						   Toast.LENGTH_SHORT).show();	  	
			}
			else
			{
				index++;
			}
		}
		else
		{
			favoIndex--;
			if(favoIndex >= 0)
			{
				String res = favoList.get(favoIndex);
				myCustomView.setText(res);
				viewFlipper.setInAnimation(slideRightIn);
				viewFlipper.setOutAnimation(slideRightOut);
				viewFlipper.showNext();          
				setColor();
			    Toast.makeText(getApplicationContext(), 
						   Integer.toString(favoIndex+1)+"/"+Integer.toString(favoLen), 
						   Toast.LENGTH_SHORT).show();	  	
			}
			else
			{
				favoIndex++;
			}
		}
		
	}
	
    //read favorites
	private void readFavo(String path)
	{	
    	// Favourites are replaced, not merged; if the file is missing or unreadable the list
    	// simply stays empty.
    	if(!favoList.isEmpty())
    	{
    		favoList.clear();
    	}
		try
		{   
			FileInputStream fis = new FileInputStream(path); 
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));
			String line = null;

 		    while((line = in.readLine())!=null)
			{ 
			    // Each line is URI-decoded, undoing writeFavo's encoding, so entries with line
			    // breaks come back as a single item.
			    favoList.add(Uri.decode(line));
			}
			in.close();
		}
		catch(FileNotFoundException e)
		{
			
		}
		catch(Exception e)
		{
		
		}
	}
	
	//write favorites
	private void writeFavo(String path)
	{
		// Makes sure the private files directory exists before writing; the result of mkdir is not
		// checked because the directory usually exists already.
		File dataDir = new File(SmsListActivity.PATH);
		dataDir.mkdir();
		
		int len = favoList.size();
		File write = new File(path);
		try
		{ 
			BufferedWriter bw = new BufferedWriter(new FileWriter(write));
			for(int i=0; i<len; i++)
			{
				// Uri.encode escapes line breaks and other reserved characters, so each favourite
				// stays on one CRLF-terminated line and readFavo reads it back exactly.
				bw.write(Uri.encode(favoList.get(i))+"\r\n");
			}	
		bw.close();
		} 
		catch (IOException e) 
		{  
		    e.printStackTrace();
		}
	}
    
    /*read picture file and put into sms list*/
    private boolean readPicFile(String path)
	{	
    	// Returns true only when the whole file was read. On success index is reset to 1, the
    	// first shown slot.
    	boolean flag = false;
		try
		{   
			FileInputStream fis = new FileInputStream(path); 
    	if(!smsList.isEmpty())
    	{
    		smsList.clear();
    	}
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));
			String line = null;

 		    while((line = in.readLine())!=null)
			{ 
 		    	smsList.add(Uri.decode(line));
			}
 		    in.close();
 		    flag = true;
 		   
 		    SmsListActivity.index = 1;
		}
		catch(FileNotFoundException e)
		{
			
		}
		catch(Exception e)
		{
		
		}
		return flag;
	}
    
    /**
     * Loads the bundled sms.xml asset in the same one-line-per-entry encoded format as the message
     * file; on an I/O error the list may be left partly filled.
     */
    private void getXML()
	{
		AssetManager assetManager = getAssets();  
		if(!smsList.isEmpty())
    	{
    		smsList.clear();
    	}
	    try
		{   
		
			InputStream in = assetManager.open("sms.xml");
			BufferedReader readBuffer = new BufferedReader(new InputStreamReader(in));
			String line = null;

		    while((line = readBuffer.readLine())!=null)
			{ 
		    	smsList.add(Uri.decode(line));
			}
		    readBuffer.close();
		    SmsListActivity.index = 1;
		} catch (IOException e) 
		{
			e.printStackTrace();
		} 
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Returns the detector's result. Because every callback returns false, the views keep
		// their own click and long-click handling.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{ 
        // swipes do not change the shown message
        return false;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return false;
	}
	
	@Override  
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Only Setting, Share, Favorite and Exit are put in the menu, so the other ITEM ids below
		// are never chosen from this menu.
		menu.add(0, ITEM1, 0, "Setting").setIcon(R.drawable.settings);
		menu.add(0, ITEM2, 0, "Share").setIcon(R.drawable.share);
		menu.add(0, ITEM10, 0, "Favorite").setIcon(R.drawable.favo);
		menu.add(0, ITEM11, 0, "Exit").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}
	   
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
		case ITEM1:
		{
			Intent intent = new Intent(SmsListActivity.this, Settings.class);
			// Settings is started for a result so that onActivityResult can apply the new font
			// size and background colour when it returns.
			startActivityForResult(intent, REQUEST_CODE_ONE);
			break;
		}
		case ITEM2:
		{
			Intent intent = new Intent(SmsListActivity.this, FileEditActivity.class);
			startActivity(intent);
			break;
		}
		case ITEM3:
		{
			which = 1;
        	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
    		startActivity(intent);
			break;
		}
		case ITEM4:
		{
			which = 2;
        	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
    		startActivity(intent);
			break;
		}
		case ITEM5:
		{
			which = 3;
        	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
    		startActivity(intent);
			break;
		}
		case ITEM6:
		{
			which = 4;
        	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
    		startActivity(intent);
			break;
		}
		case ITEM7:
		{
			which = 5;
        	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
    		startActivity(intent);
			break;
		}
		case ITEM8:
		{
			Intent intent = new Intent(SmsListActivity.this, ApkWebView.class);
			startActivity(intent);
			break;
		}
		case ITEM9:
		{
			which = 6;
        	Intent intent = new Intent(SmsListActivity.this, TipWebView.class);
    		startActivity(intent);
			break;
		}
		case ITEM10:
		{
			intoFavo();
			break;
		}
		case ITEM11:
		{
			if(ChatActivity.isConnectOrDisconnect)
    		{
    			disConnectServer();
    		}
			System.exit(0);
			break;
		}
		}  
		// Always returns the superclass result, even for items this switch handled.
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// New settings are applied whenever Settings returns, whatever resultCode says, using the
		// static fontSize and backColor that screen is expected to change.
		if(requestCode == REQUEST_CODE_ONE)
	    {
			myCustomView.setTextSize(fontSize);
			if(backColor == -1)
			{
				layout.setBackgroundColor(Color.BLACK);
			}
			else
			{
				layout.setBackgroundColor(backColor);
			}
		}
	}
}

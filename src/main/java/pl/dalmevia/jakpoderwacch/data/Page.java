/*
 * Holds one content page built from a tab-separated header line and later content lines. The
 * constructor takes navigation targets, right-button data, phone, order and address fields, and a
 * time limit from fixed header columns. addContent turns each later line into a Content subclass
 * chosen by its first character and keeps them in file order. Each Content names its layout
 * resource and fills an inflated view of it; getShareText joins the text items.
 */
package pl.dalmevia.jakpoderwacch.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.dalmevia.jakpoderwacch.R;

public class Page {


	public static final int MENU			= 0;
	public static final int POPUP			= 1;
	public static final int UNUSED			= 2;
	
	/**
	 * These are column positions in the split header; columns 2, 5, 6, 12 and 13 are not read, and
	 * the header needs at least 15 fields because column 14 is read.
	 */
	public static final int INDEX_OF_PARAGRAPH_ID 			= 0;
	public static final int INDEX_OF_PARAGRAPH_TYPE 		= 1;
	public static final int INDEX_OF_PREV 					= 3;
	public static final int INDEX_OF_NEXT 					= 4;
	public static final int INDEX_OF_RIGHT_BUTTON_NAME 		= 7;
	public static final int INDEX_OF_RIGHT_BUTTON_LINK 		= 8;
	public static final int INDEX_OF_PHONE_NR 				= 9;
	public static final int INDEX_OF_SMS_CODE 				= 10;
	public static final int INDEX_OF_URL_OR_RECOMMENDATION 	= 11;
	public static final int INDEX_OF_MAX_TIME 				= 14;
	
	
	private long maxTime;
	private String httpAddress;
	private String orderCode;
	private String la;
	private String rsbTarget;
	private String rsbTxt;
	private String nextPage;
	private String prevPage;
	private int pageType;
	private String pageId;
	List<Content> contentList = new ArrayList<Content>();
	
	public List<Content> getContentList() {
		return contentList;
	}
	

	public Page(String headerLine, String prefix) {
		
		String[] header = TextUtils.split(headerLine, "\t");
		
		this.pageId 	= header[Page.INDEX_OF_PARAGRAPH_ID];
				
		// Only the first letter matters: "m…" gives MENU, "p…" gives POPUP and anything else gives
		// UNUSED.
		if(header[Page.INDEX_OF_PARAGRAPH_TYPE].startsWith("m")){
			this.pageType = Page.MENU;
		}else if  (header[Page.INDEX_OF_PARAGRAPH_TYPE].startsWith("p")) {
			this.pageType = Page.POPUP;
		}else {
			this.pageType = Page.UNUSED;
		}
		
		this.prevPage 		= header[Page.INDEX_OF_PREV];
		this.nextPage 		= header[Page.INDEX_OF_NEXT];
		this.rsbTxt			= header[Page.INDEX_OF_RIGHT_BUTTON_NAME];
		this.rsbTarget		= header[Page.INDEX_OF_RIGHT_BUTTON_LINK];
		this.la				= header[Page.INDEX_OF_PHONE_NR];
		this.orderCode		= header[Page.INDEX_OF_SMS_CODE];
		// Every "$pref" is replaced by the prefix argument, so "$pref123" with prefix "AB" becomes
		// "AB123".
		if(this.orderCode.startsWith(PREFIX)) {
			this.orderCode = this.orderCode.replace(PREFIX, prefix);
		}
		this.httpAddress	= header[Page.INDEX_OF_URL_OR_RECOMMENDATION];
		// A missing or non-numeric time column sets maxTime to -1.
		try {
			this.maxTime		= Long.parseLong(header[Page.INDEX_OF_MAX_TIME]);
		}catch (Exception e) {
			this.maxTime =-1;
		}
	}
	
	/**
	 * @return null if right button is not needed
	 */
	public String getButtonHeader() {
		// Returns "b", a tab and rsbTxt only when there is button text and at least one of phone
		// number, order code or address is non-empty; addContent turns that line into a
		// ButtonContent.
		return (rsbTxt.length()>0 && (la.length()>0 || orderCode.length()>0 || httpAddress.length()>0))?("b"+"	"+rsbTxt):null;
	}
	
	public void addContent(String line) {
		// Field 0's first character picks the kind of content. Text uses field 2; an image joins
		// fields 2 and 3 with a dot, so "logo" and "png" give "logo.png". A link uses fields 2 and
		// 3 as name and target, and a button uses field 1. Other letters are skipped, and an empty
		// field 0 throws.
		String[] content = TextUtils.split(line, "	");
		
		switch (content[0].charAt(0)) {
		case 't':
			contentList.add(new Page.TextContent(content[2]));
			break;
		case 'i':
			contentList.add(new Page.ImageContent(content[2]+"."+content[3]));
			break;
		case 'l':
			contentList.add(new Page.LinkContent(content[2],content[3]));
			break;
		case 'b':
			contentList.add(new Page.ButtonContent(content[1]));
			break;
		default:
			break;
		}
		

	}
	

	public String getPageId() {
		return pageId;
	}
	
	public int getPageType() {
		return pageType;
	}
	
	public String getPrevPage() {
		return prevPage;
	}
	
	public String getNextPage() {
		return nextPage;
	}
	
	public String getRsbTarget() {
		return rsbTarget;
	}
	
	public String getLa() {
		return la;
	}
	
	public String getOrderCode() {
		return orderCode;
	}
	
	public String getHttpAddress() {
		return httpAddress;
	}
	
	public long getMaxTime() {
		return maxTime;
	}
	
	public String getShareText() {
		String str = "";
		List<Content> list_ = this.getContentList();
		Content tmp_ = null;
		// Starts at index 1, so the first content item is never included; only text items longer
		// than one character are appended, with no separator between them.
		for(int i=1;i<list_.size();i++) {
			tmp_ = list_.get(i);
			if(tmp_.getResourceType()==TEXT && tmp_.getResource().length()>1) {
				str += tmp_.getResource();
			}
		}
		
		return str;
	}
	
	
	
	
	
	

	public static final int IMAGE	= 0;
	public static final int TEXT	= 1;
	public static final int LINK	= 2;
	public static final int BUTTON	= 3;
	
	/**
	 * Each subclass constructor sets contentType to one of IMAGE, TEXT, LINK or BUTTON and stores
	 * its body in resorceBody.
	 */
	public static abstract class Content{

		int contentType;
		String resorceBody;
		
		public abstract int getResourceType();
		public abstract String getResource();
		public abstract int getResourceId();
		public abstract void initView(View viev, View.OnClickListener onClickListener);
	}

	/**
	 * The content classes are inner classes, so each instance holds a reference to its enclosing
	 * Page.
	 */
	public class TextContent extends Content{
		public TextContent(String resBody) {
			this.contentType = TEXT;
			// A backtick in the source marks a line break.
			this.resorceBody = resBody.replaceAll("`", "\n");
		}
		@Override
		public int getResourceType() {
			return contentType;
		}
		@Override
		public String getResource() {
			return resorceBody;
		}
		@Override
		public int getResourceId() {
			return R.layout.content_text;
		}
		@Override
		public void initView(View viev, View.OnClickListener onClickListener) {
			// HTML folds a plain line break into a space, so it is shown as <br>.
			((TextView)viev).setText(Html.fromHtml(resorceBody.replace("\n", "<br>")));
			((TextView)viev).setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * The image is read from the assets folder "images/" only when initView runs; a missing or
	 * undecodable file leaves the view unchanged.
	 */
	public class ImageContent extends Content{
		Bitmap bitmap;
		public ImageContent(String resName) {
			this.contentType = IMAGE;
			this.resorceBody = resName;
		}
		@Override
		public int getResourceType() {
			return contentType;
		}
		@Override
		public String getResource() {
			return resorceBody;
		}
		@Override
		public int getResourceId() {
			return R.layout.content_image;
		}
		
		@Override
		public void initView(View viev, View.OnClickListener onClickListener) {
			//get bitmap
			
			
			Bitmap bMap 		  = null;
			InputStream is 		  = null;
			try {
				is = viev.getContext().getAssets().open("images/"+resorceBody);
				
				if(is!=null) {
					bMap  = BitmapFactory.decodeStream(is);
				}
				
				if(bMap != null) {
					((ImageView)viev).setImageBitmap(bMap);
					// Keeps the last decoded bitmap on the content object.
					bitmap = bMap;
				}
				
				
				if(is!=null) {
					is.close();
					is=null;
				}
			} catch (FileNotFoundException e) {
				if(is!=null) {
					try {
						is.close();
					} catch (IOException e1) {}
					is=null;
				}
			} catch (IOException e) {
				if(is!=null) {
					try {
						is.close();
					} catch (IOException e1) {}
					is=null;
				}
			}finally{
				if(is!=null) {
					try {
						is.close();
					} catch (IOException e) {}
				}
			}

		}
	}
	
	/**
	 * initView renders only the link name as HTML and ignores the listener; callers read the
	 * target through getTarget.
	 */
	public class LinkContent extends Content{
		String linkTarget;
		public LinkContent(String linkName,String linkTarget) {
			this.contentType = LINK;
			this.resorceBody = linkName;
			this.linkTarget = linkTarget;
		}
		@Override
		public int getResourceType() {
			return contentType;
		}
		@Override
		public String getResource() {
			return resorceBody;
		}
		public String getTarget() {
			return linkTarget;
		}
		@Override
		public int getResourceId() {
			return R.layout.content_text;
		}
		@Override
		public void initView(View viev, View.OnClickListener onClickListener) {
			((TextView)viev).setText(Html.fromHtml(resorceBody));
		}
	}
	
	public class ButtonContent extends Content{
		public ButtonContent(String resBody) {
			this.contentType = BUTTON;
			this.resorceBody = resBody;
		}
		@Override
		public int getResourceType() {
			return contentType;
		}
		@Override
		public String getResource() {
			return resorceBody;
		}
		@Override
		public int getResourceId() {
			return R.layout.content_button;
		}
		@Override
		public void initView(View viev, View.OnClickListener onClickListener) {
			((TextView)viev).setText(Html.fromHtml(resorceBody));
			// Button content is the only kind that attaches the caller's click listener.
			viev.setOnClickListener(onClickListener);
		}
	}
	
	public static final String PREFIX = "$pref";
	public static final String INSERT_NUMBER = "$in";
}

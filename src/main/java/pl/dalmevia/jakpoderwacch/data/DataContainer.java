/*
 * Application-wide store that parses the asset text files cnt.dat and cnf.dat into Page objects
 * keyed by page id. It also keeps a per-category map of the last visited paragraph, saved in
 * shared preferences. onCreate publishes the instance and sets the asset manager that getReader
 * needs, then parses the files, restores the visited map and sets up Noti. Each read* method opens
 * a reader into the shared reader_ and inputStream_ fields, parses, and then closes them, so only
 * one file is open at a time.
 */
package pl.dalmevia.jakpoderwacch.data;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import pl.dalmevia.android.noti.Noti;
import pl.dalmevia.jakpoderwacch.R;

public class DataContainer extends Application {

	
	public static final String FIRST_TO_VIEW			= "sp";
	public static final String PREFS_NAME				= "jakjapoderwac";//THIS IS FILENAME! APPLICATION CODE NAME
	public static final String PREFS_NAME_NOTIFS		= "jakjapoderwac_notifs";
	
	/**
	 * Set in onCreate, so static readers see null until the application object has been created.
	 */
	public static DataContainer instance;
	
	public final String CNT_FILE = "cnt.dat";
	public final String CNF_FILE = "cnf.dat";
	
	
	
	private AssetManager assetManager_;

	private InputStreamReader inputStream_  = null;
	private BufferedReader reader_			= null;
	
	private HashMap<String, Page> pages = new HashMap<String, Page>();

	private boolean killApplication = false;
	
	private HashMap<String, String> visited     = new HashMap<String, String>(); 
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		AssetManager assetManager = getAssets();
		// This must run before any read* call, because getReader opens assets through this field.
		setAssetsmanager(assetManager);
		
		// readSplash stops after page "sp"; readCnt then parses all of cnt.dat again, replacing
		// pages that have the same id.
		readSplash();
		readCnt();
		readCnf();
		
		loadLastVisited();
		
		
        try {
			// Failures in notification setup are caught and printed, so they do not stop
			// application start.
			Noti.initialize(15L/*num of notification icons*/, getApplicationContext(), getResources().obtainTypedArray(R.array.icons_id));
			Noti.setNotyficationLayoutIDs(R.layout.notification_simple, R.id.notification_title, R.id.notification_text, R.id.notification_im);
			Noti.commitTags();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public void setKillApplication(boolean killApp) {
		this.killApplication = killApp;
	}
	
	public boolean getKillApplication() {
		return this.killApplication;
	}
	
	
	public String getForCategory(String category) {
		String pName = null;
		if(visited.containsKey(category)) {
			pName = visited.get(category);
		}
		return pName;
	}
	public void setLastVisitedForCategory(String paragraphName) {
		// The category is the first character of the name, so "a12" is stored under "a"; an empty
		// name throws StringIndexOutOfBoundsException.
		String cat_ = ""+paragraphName.charAt(0);
		if(visited.containsKey(cat_)) {
			visited.remove(cat_);
		}
		visited.put(cat_, paragraphName);
	}
	private boolean loadLastVisited() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String last_visited = settings.getString("last_visited", "");
		// The stored form is names joined by ";", so "a12;b3" restores a→a12 and b→b3; a value of
		// 0 or 1 characters counts as nothing saved and returns false.
		if(last_visited.length()>1) {
			String[] lv_ = last_visited.split(";");
			if(lv_!=null) {
				for(int i=0;i<lv_.length;i++) {
					String key = ""+lv_[i].charAt(0);
					String value = lv_[i];
					visited.put(key, value);
				}
			}else {
				return false;
			}
		}else {
			return false;
		}
		return true;
	}
	/**
	 * Writes the map in the ";"-joined form that loadLastVisited parses, in HashMap iteration
	 * order.
	 */
	public void saveLastVisited() {
		String saveToFile = "";
		Set<String> set = visited.keySet();
		Iterator<String> itr = set.iterator();
		String str = "";
		while(itr.hasNext()) {
			str = itr.next();
			saveToFile += visited.get(str)+";";
		}
		// Strips the trailing separator, so "a12;b3;" becomes "a12;b3".
		if(saveToFile.length()>1) {
			saveToFile = saveToFile.substring(0, saveToFile.length()-1);
		}
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_visited", saveToFile);
		editor.commit();
	}
	public void setAssetsmanager(AssetManager asm) {
		this.assetManager_ = asm;
	}
	
	
	public boolean containsPage(String pageName) {
		return pages.containsKey(pageName);
	}
	
	public Page getPage(String pageName) {
		return pages.containsKey(pageName)?pages.get(pageName):null;
	}
	
	public void readMainMenu() {
		// Page "l2" is parsed only once; later calls find it in pages and skip the file.
		if(!pages.containsKey("l2")) {
			parseParagraphFile(getReader(CNT_FILE),"l2");
			closeFileStream();
		}
	}
	public void readSplash() {
			parseParagraphFile(getReader(CNT_FILE),FIRST_TO_VIEW);
			closeFileStream();
	}
	public void readCnt() {
			parseParagraphFile(getReader(CNT_FILE));
			closeFileStream();
	}
	public void readCnf() {
			parseParagraphFile(getReader(CNF_FILE));
			closeFileStream();
	}
	/**
	 * Returns the shared reader_ field, which callers release through closeFileStream.
	 */
	private BufferedReader getReader(String name) {
		try {
			inputStream_= new InputStreamReader(assetManager_.open(name),"UTF-8");
			reader_=new BufferedReader(inputStream_);
	    } catch (Exception e) {
	    	closeFileStream();
	    }
		return reader_;
	}
	private void closeFileStream() {
		if(reader_!=null) {
			try {
				reader_.close();
			} catch (IOException e) {}
		}
		
		if(inputStream_!=null) {
			try {
				inputStream_.close();
			} catch (IOException e) {}
		}
	}
	/**
	 * Each page is a tab-separated header line, then content lines, ended by an empty line; a
	 * final page with no blank line after it is not stored. For each finished page, a right-button
	 * line is added when getButtonHeader returns one. The page is then put into pages, replacing
	 * any earlier page with the same id.
	 */
	public void parseParagraphFile(BufferedReader reader_) {
		
		String line_ = null;
		Page tmp = null;
		
		try {
			while((line_ = reader_.readLine()) != null) {
				
				if(tmp==null) {
					tmp = new Page(line_,getString(R.string.prefix));
					continue;
				}
				
				if(line_.length()!=0) {
					tmp.addContent(line_);
					continue;
				}
				
				if(line_.length()==0) {
					//insert page button 
					if(tmp.getButtonHeader()!=null) {
						tmp.addContent(tmp.getButtonHeader());
					}
					
					pages.put(tmp.getPageId(), tmp);
					tmp = null;
				}
			}
		}catch (IOException e) {
			closeFileStream();
		} 
	}
	/**
	 * Uses the same format but adds no button line, and returns right after storing the page whose
	 * id equals paragraphId; a null paragraphId parses the whole file.
	 */
	public void parseParagraphFile(BufferedReader reader_,String paragraphId) {
		
		String line_ = null;
		Page tmp = null;
		
		try {
			while((line_ = reader_.readLine()) != null) {
				if(tmp==null) {
					tmp = new Page(line_,getString(R.string.prefix));
					continue;
				}
				
				if(line_.length()!=0) {
					tmp.addContent(line_);
					continue;
				}
				
				if(line_.length()==0) {
					pages.put(tmp.getPageId(), tmp);
					if(null == paragraphId || !tmp.getPageId().equals(paragraphId)) {
						tmp = null;
					}else {
						return;
					}
				}
			}
		}catch (IOException e) {
			closeFileStream();
		}
	}
}

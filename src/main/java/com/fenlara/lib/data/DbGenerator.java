/*
 * Fills an SQLite database from a gzip-compressed XML asset, keeping only the text marked with the
 * requested language plus the data that carries no language attribute. generate streams the XML
 * with a pull parser and keeps a stack of open category, object and media records. When a record's
 * end tag arrives it is popped and inserted, and the image URLs it holds are rewritten by
 * sizeAwareUrl. Those URLs, and any itinerary KML, are queued on a fixed thread pool that caches
 * the files or parses the KML into itinerary rows. After parsing, generate waits for the pool to
 * drain and reports progress to the splash screen.
 */
package com.fenlara.lib.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Xml;

import com.fenlara.lib.SplashScreen;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.Tracking;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;

public class DbGenerator {

    private static final String TAG = "DbGenerator";
    /**
     * Number of worker threads that cache media and parse itineraries while the main XML is still
     * being parsed.
     */
    private static final int IMAGES_NTHREADS = 5;

    /**
     * The languages container wraps the languageBackoffice entries; reaching its end tag without a
     * match aborts generation.
     */
    private static final String LANGCONTAINER = "languagesBackoffice";
    private static final String LANGITEM      = "languageBackoffice";
    private static final String OBJECT        = "object";
    private static final String CATEGORY      = "category";
    private static final String ICON          = "icon";
    private static final String BANNER        = "banner";
    private static final String MEDIA         = "media";
    private static final String IMAGES        = "images";
    private static final String AUDIOS        = "audios";
    private static final String VIDEOS        = "videos";
    private static final String CAPTION       = "caption";
    private static final String MEDIAFULL     = "full";
    private static final String MEDIASQUARE   = "square";
    private static final String ITINERARY     = "itinerary";
    private static final String RSS           = "rss";
    private static final String TITLE         = "title";
    private static final String DESCRIPTION   = "content";
    private static final String SUMMARY       = "summary";
    private static final String LATITUDE      = "latitude";
    private static final String LONGITUDE     = "longitude";
    private static final String CITY          = "city";
    private static final String COUNTRY       = "country";
    private static final String PRICE         = "price";
    private static final String RATING        = "rating";
    private static final String HOURS         = "hours";
    private static final String STREET        = "street";
    private static final String SDATE         = "startDate";
    private static final String EDATE         = "endDate";
    private static final String PHONE         = "telephone";
    private static final String MORE          = "more";
    private static final String EXPIRATIONDATE= "expirationDate";
    private static final String ZIPCODE       = "zipcode";
    private static final String EMAIL         = "email";
    private static final String URL           = "url";
    private static final String AKEY          = "key";
    private static final String ALANG         = "lang";
    private static final String APARENT       = "parentKey";
    private static final String ALISTTYPE     = "listtype";
    private static final String AITEMTYPE     = "type";
    private static final String ACTYPE        = "contentType";
    private static final String ATHUMB        = "thumb";
    private static final String AEXTENSION    = "extension";
    /**
     * ICONFULL and MEDIAFULL are both "full"; the isIcon flag and the type of the record on top of
     * the stack decide which meaning applies.
     */
    private static final String ICONFULL      = "full";
    private static final String ICONSQUARE    = "square";
    private static final String ICONMAP       = "map";
    private static final String ADURATION     = "duration";
    /**
     * Size suffixes that sizeAwareUrl puts in place of any trailing "=s" plus digits on
     * density-aware URLs.
     */
    private static final String SIZE_ICONSQUARE = "=s150";
    private static final String SIZE_ICONFULL = "=s320";
    private static final String SIZE_ICONMAP  = "=s72";
    private static final String SIZE_IMAGETHUMB = "=s150";
    private static final String SIZE_IMAGEFULL  = "=s640";
    private static final String SIZE_BANNER  = "=s320";
    
    /**
     * Kinds of download used as values in download's URL map; they choose between the caching
     * runnable and the KML parser runnable.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_KML   = 2;

    /**
     * Extensions that isImage accepts; only URLs with one of these get resized. Map icons are
     * always treated as png.
     */
    private static final String IMG_PNG  = "png";
    private static final String IMG_JPG  = "jpg";
    private static final String IMG_JPEG = "jpeg";


    /**
     * Thrown by generate when the language list in the XML has no entry equal to the requested
     * language, ignoring case.
     */
    public static class UnsupportedLanguageException extends Exception {

        private static final long serialVersionUID = 1L;

        public UnsupportedLanguageException(String string) {
            super(string);
        }
    }
   
    
    /**
     * The database is written from this thread, and also from pool threads while itineraries are
     * parsed. The splash screen gets progress updates only when context is a SplashScreen. Any
     * parse error other than the language check is logged and ends parsing early. Rows committed
     * up to that point stay, and tasks already queued still run before the method returns.
     */
    public static void generate(Context context, String language, SQLiteDatabase db) throws UnsupportedLanguageException {
        
        final long startTime = System.currentTimeMillis();
        SplashScreen s = null;
        if (context instanceof SplashScreen) s = (SplashScreen)context;
        InputStream data = null;
        AssetManager am = context.getAssets();
        try {
            // If the asset cannot be opened, data stays null and only the error is logged.
            data = new GZIPInputStream(am.open("xmldata"));
        } catch (IOException e) {
        	Log.e(TAG, "Error uncompressing xml: " + e.getMessage());
        }
        
        // Holds the records that are still open, innermost last; records are BaseItem or Media
        // objects. Children therefore close, and are committed, before their enclosing category or
        // object.
        LinkedList<Object> stack = new LinkedList<Object>();
          
        
        boolean downloadAssets = false;
        if (context.getExternalCacheDir() != null && context.getExternalCacheDir().canWrite()) {
        	// need to check for writable cache before queuing downloads
        	downloadAssets = true;
        } else {
            Log.w("Unable to use cache directory");
        }
        
        // Tasks are queued while parsing continues, so caching and itinerary parsing overlap with
        // the inserts made here.
        ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(DbGenerator.IMAGES_NTHREADS);
        // URLs already queued during this run, so a URL shared by several records is downloaded or
        // parsed only once. It is touched only from this thread.
        Set<String> downloaded = new HashSet<String>(); 

        try {
        	
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(data, null);
            int eventType = xpp.getEventType();
		            
			// Gives each category and object a 1-based position in document order.
			int itemcounter = 0;
			// Set while inside an images, audios or videos group in the requested language. While
			// it is set, media tags become Media records of that kind.
			String currentmedia = null;
			// Stays false until a languageBackoffice entry matches; until then only those entries
			// and the container's end tag are looked at.
			boolean gotLanguage = false;
			// True between icon start and end tags, so the full, square and map children are read
			// as icon URLs.
			boolean isIcon = false;
			boolean isItinerary = false;
			
			int loops = 0;
			
            while (eventType != XmlPullParser.END_DOCUMENT) {
            	
            	loops ++;
            	
            	// Counts every parser event, not only tags, so the splash screen is refreshed
            	// every 100 events of any kind.
            	if (s != null && (loops % 100) == 0) {
            		SplashScreen.update();
            	}
            	
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                    	Log.d(TAG, "Start Document");
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        if (!gotLanguage) {
                        	if (name.equalsIgnoreCase(LANGITEM)) {
                        		// nextText moves the parser to this element's end tag, so the
                        		// END_TAG case below never sees elements that are read this way.
                        		// The same holds for every nextText call in this method.
                        		String cLang = xpp.nextText();
                                Log.d(TAG, "Got lang: " + cLang + ", requested: " + language);
                        		if (cLang.equalsIgnoreCase(language)) {
                        			gotLanguage = true;
                        		}
                        	}
                        }
                        else if (name.equalsIgnoreCase(CATEGORY) || name.equalsIgnoreCase(OBJECT)) {
                            BaseItem item = null;
                            if (name.equalsIgnoreCase(CATEGORY)) {
                            	item = new Category();
                            } else {
                            	item = new Item();
                            }
                            // Depth is the number of records still open, so a category at the top
                            // level gets 0 and its direct children get 1.
                            item.depth = stack.size();
                            item.key = xpp.getAttributeValue(null, AKEY);
                            item.parent = xpp.getAttributeValue(null, APARENT);
                            item.position = ++itemcounter;
                            // compactType parses the type attribute as an int. A missing or
                            // non-numeric value throws, which ends parsing through the generic
                            // catch.
                            item.type = compactType(xpp.getAttributeValue(null, ALISTTYPE), xpp.getAttributeValue(null, AITEMTYPE));
                            stack.addLast(item);                            
                        }
                        else if (currentmedia != null && name.equalsIgnoreCase(MEDIA)) {
                        	Media media = new Media();
                            media.type = currentmedia;
                            BaseItem parent = (BaseItem)stack.getLast();
                            media.key = parent.key;
                            if (media.type.equals("image")) parent.nimages++;
                            if (media.type.equals("audio")) parent.naudios++;
                            if (media.type.equals("video")) parent.nvideos++;
                        	stack.addLast(media);                        	
                        }
                        else if (stack.size() > 0) {

                        	// Tags whose lang attribute matches carry localized text, tags with no
                        	// lang attribute carry language-neutral data, and tags in any other
                        	// language are skipped.
                        	String cLang = xpp.getAttributeValue(null, ALANG);
                            Object currentobj = stack.getLast();
                            
                        	if (cLang != null && cLang.equalsIgnoreCase(language)) {
                        		
                                // A media group tag only sets currentmedia; the media tags inside
                                // it create the records.
                                if (name.equalsIgnoreCase(IMAGES)) {
                                    currentmedia = "image";
                                }
                                else if (name.equalsIgnoreCase(AUDIOS)) {
                                    currentmedia = "audio";
                                }
                                else if (name.equalsIgnoreCase(VIDEOS)) {
                                    currentmedia = "video";
                                }
                                
                        		// Title and summary apply to both record kinds; the fields checked
                        		// after them depend on the concrete class.
                        		if (currentobj instanceof BaseItem) {
                        			BaseItem current = (BaseItem)currentobj;
                        			if (name.equalsIgnoreCase(TITLE)) {
                        				current.title = xpp.nextText();                    				
                        			} else if (name.equalsIgnoreCase(SUMMARY)) {
                        				current.summary = xpp.nextText();
                        			}
                        			
                                    if (currentobj instanceof Category) {
                                        Category currentCat = (Category)currentobj;
                                        if (name.equalsIgnoreCase(RSS)) {
                                        	currentCat.url = xpp.nextText();
                                        }                                    
                                    	else if (name.equalsIgnoreCase(DESCRIPTION)) {
                                    		currentCat.description = xpp.nextText();
                                    	}
                                    } else if (currentobj instanceof Item) {
                                        Item currentItem = (Item)currentobj;
                                        if (name.equalsIgnoreCase(URL)) {
                                        	currentItem.url = xpp.nextText();
                                        } 
                                    	else if (name.equalsIgnoreCase(DESCRIPTION)) {
                                    		currentItem.description = xpp.nextText();
                                    	}
                                    	else if (name.equalsIgnoreCase(PRICE)) {
                                    		currentItem.price = xpp.nextText();
                                    	}
                                    	else if (name.equalsIgnoreCase(HOURS)) {
                                    		currentItem.hours = xpp.nextText();
                                    	}
                                    	else if (name.equalsIgnoreCase(STREET)) {
                                    		currentItem.street = xpp.nextText();
                                    	}
                                        else if (name.equalsIgnoreCase(CITY)) {
                                            currentItem.city = xpp.nextText();
                                        }
                                        else if (name.equalsIgnoreCase(COUNTRY)) {
                                            currentItem.country = xpp.nextText();
                                        }
                                    	else if (name.equalsIgnoreCase(MORE)) {
                                    		currentItem.more = xpp.nextText();
                                    	}
                                    }
                        		}
                        		
	                        } else if (cLang == null) {
				
								if (currentobj instanceof BaseItem) {	
	                    			BaseItem current = (BaseItem)currentobj;
	                                if (name.equalsIgnoreCase(ICON)) {
	                                	isIcon = true;
	                                } else if (isIcon) {
	                                	// Attributes must be read before nextText, because once
	                                	// the parser has moved past the start tag they are no
	                                	// longer available. The same order is kept for every
	                                	// extension attribute below.
	                                	String ext = xpp.getAttributeValue(null, AEXTENSION);
	                                    if (name.equalsIgnoreCase(ICONFULL)) {
	                                    	current.iconFull = sizeAwareUrl(context, xpp.nextText(), SIZE_ICONFULL, ext);
	                                    }
	                                	if (name.equalsIgnoreCase(ICONSQUARE)) {
	                                		current.iconSquare = sizeAwareUrl(context, xpp.nextText(), SIZE_ICONSQUARE, ext);
	                                	}
	                                	if (name.equalsIgnoreCase(ICONMAP)) {
	                                		current.iconMap = sizeAwareUrl(context, xpp.nextText(), SIZE_ICONMAP, IMG_PNG);
	                                	}
	                                } else if (currentobj instanceof Category) {	
	                                    Category currentCat = (Category)currentobj;
	                                	if (name.equalsIgnoreCase(BANNER)) {
	                                		String ext = xpp.getAttributeValue(null, AEXTENSION);
	                                		currentCat.banner = sizeAwareUrl(context, xpp.nextText(), SIZE_BANNER, ext);
	                                	} else if (name.equalsIgnoreCase(ITINERARY)) {
	                                		// Every child of an itinerary element overwrites the
	                                		// itinerary field with its text, so the last child
	                                		// wins.
	                                		isItinerary = true;
	                                	} else if (isItinerary) {
	                                		currentCat.itinerary = xpp.nextText();
	                                	}
	                                }
		                            else if (currentobj instanceof Item) {
	                                    Item currentItem = (Item)currentobj;
	                                    if (name.equalsIgnoreCase(LATITUDE)) {
	                                    	// Float.parseFloat throws on text that is not numeric,
	                                    	// and that ends parsing through the generic catch.
	                                    	current.latitude = Float.parseFloat(xpp.nextText());
	                                    }
                                    	else if (name.equalsIgnoreCase(BANNER)) {
                                    		String ext = xpp.getAttributeValue(null, AEXTENSION);
                                    		currentItem.banner = sizeAwareUrl(context, xpp.nextText(), SIZE_BANNER, ext);
                                    	}
	                                    else if (name.equalsIgnoreCase(LONGITUDE)) {
	                                    	current.longitude = Float.parseFloat(xpp.nextText());
	                                    } 
	                                    else if (name.equalsIgnoreCase(RATING)) {
	                                    	// strToInt turns a missing or non-numeric rating into
	                                    	// 0.
	                                    	current.rating = strToInt(xpp.nextText());
	                                	}
	                                    else if (name.equalsIgnoreCase(SDATE)) {
	                                    	current.startDate = BaseItem.parseDate(xpp.nextText());
	                                	}
	                                	else if (name.equalsIgnoreCase(EDATE)) {
	                                		current.endDate = BaseItem.parseDate(xpp.nextText());
	                                	}
		                            	else if (name.equalsIgnoreCase(EXPIRATIONDATE)) {
	                                		currentItem.expirationDate = BaseItem.parseDate(xpp.nextText());
	                                	}
		                            	else if (name.equalsIgnoreCase(EMAIL)) {
		                            		currentItem.email = xpp.nextText();
		                            	}
		                            	else if (name.equalsIgnoreCase(PHONE)) {
		                            		currentItem.telephone = xpp.nextText();
		                            	}
		                            	else if (name.equalsIgnoreCase(ZIPCODE)) {
		                            		currentItem.zip = xpp.nextText();
		                            	}
	                                }	                                
    							} else if (currentobj instanceof Media) {
    								Media media = (Media)currentobj;
                                    if (name.equalsIgnoreCase(CAPTION)) {
                                    	media.caption = xpp.nextText();
                                	}
                                	else if (name.equalsIgnoreCase(MEDIAFULL)) {
                                		// Extension, content type, thumb and duration come from
                                		// attributes, so they are all read before nextText
                                		// consumes the URL text.
                                		media.extension = xpp.getAttributeValue(null, AEXTENSION);
                                        media.contentType = xpp.getAttributeValue(null, ACTYPE);
                                		// A thumb attribute is used only when no square tag has
                                		// set the thumb yet. A missing attribute yields null,
                                		// which leaves the thumb open for a later square tag.
                                		if (media.thumb == null) media.thumb = sizeAwareUrl(context, xpp.getAttributeValue(null, ATHUMB), SIZE_IMAGETHUMB, media.extension);
                                        // A missing duration attribute becomes 0 through strToInt.
                                        media.duration = strToInt(xpp.getAttributeValue(null, ADURATION));
                                		media.url = sizeAwareUrl(context, xpp.nextText(), SIZE_IMAGEFULL, media.extension);
                                	}  else if (name.equalsIgnoreCase(MEDIASQUARE)) {
                                		if (media.thumb == null) {
                                			String ext = xpp.getAttributeValue(null, AEXTENSION);
	                                		media.thumb = sizeAwareUrl(context, xpp.nextText(), SIZE_IMAGETHUMB, ext);
                                		}
                                	}
                              
    							}
		                       
	                        }
	                        
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        name = xpp.getName();

                        if (!gotLanguage) {
                        	// Every tag seen before a matching language is ignored; reaching the
                        	// end of the language list without a match aborts the whole generation
                        	// with UnsupportedLanguageException, which the catch below rethrows to
                        	// the caller.
                        	if (name.equalsIgnoreCase(LANGCONTAINER)) {
                        		throw new UnsupportedLanguageException("Unsupported language: " + language);
                        	}
                        } else if (name.equalsIgnoreCase(ICON)) {
                        	isIcon = false;
                        } else if (name.equalsIgnoreCase(ITINERARY)) {
                        	isItinerary = false;
                        } else if (name.equalsIgnoreCase(CATEGORY) || name.equalsIgnoreCase(OBJECT)
                        		|| (currentmedia != null) && name.equalsIgnoreCase(MEDIA)) {
                            // Popping before commit keeps the stack consistent with the nesting.
                            // Download runs after commit and reads the URLs that were just stored.
                            Object obj = stack.removeLast();
                            commit(obj, db);
                            if (downloadAssets) download(downloaded, obj, executor, context, db);
                        }
                        	
                        
                        // This check sits outside the chain above, so the group's end tag clears
                        // currentmedia whatever the language state.
                        if (name.equalsIgnoreCase(IMAGES) || name.equalsIgnoreCase(AUDIOS) || name.equalsIgnoreCase(VIDEOS)) {
                        	currentmedia = null;
                        }
                        
                        break;
                }
                eventType = xpp.next();
            }
            Log.d(TAG, "Parsing complete.");
        }
        catch (UnsupportedLanguageException e) {
        	throw e;
        }
        catch (Exception e) {
        	Log.e(TAG, "Error parsing xml: " + e.getMessage());
        }
        finally {
        	try {
        		if (data != null) data.close();
        	} catch (IOException e) {
        	}
        }
                
        // Shutdown refuses new tasks, but queued and running tasks still complete.
        executor.shutdown();
		BlockingQueue<Runnable> queue = executor.getQueue();

        // Only tasks still waiting in the queue are counted, not those already running on a
        // thread.
        int totalItemsLeft = queue.size();
        double percentPerTask = 0;

        // The progress bar moves from 60 with a full queue to 90 when empty; for example 10 queued
        // tasks give percentPerTask = -3, so 10 left shows 60 and 5 left shows 75.
        if (totalItemsLeft != 0) percentPerTask = -30.0 / totalItemsLeft;

        // Polls every 500 ms so the splash screen can be updated until every task has finished. An
        // interrupt only cuts one wait short.
        while(!executor.isTerminated()) {
            try {
                executor.awaitTermination(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
            
            if (s != null) {
            	// With percentPerTask left at 0 (the queue was empty at shutdown), this always
            	// shows 90.
            	int percent = (int)(queue.size()*percentPerTask+90);
            	SplashScreen.update(100, percent);
            } 
        }
        System.gc();
        // The reported time runs from the start of the method and includes waiting for downloads.
        Tracking.timingDbGen(System.currentTimeMillis() - startTime, context);
    }
    
    /**
     * Returns 0 for null, empty or non-numeric text, since Integer.parseInt throws
     * NumberFormatException in each case.
     */
    private static int strToInt(String value){
    	int i = 0;
    	try {
    		i = Integer.parseInt(value);
    	} catch (NumberFormatException e) {}
    	return i;
    }

    /**
     * Collects the URLs a finished record refers to in a map keyed by URL, so equal URLs on one
     * record collapse to one entry. For example, identical iconFull and iconSquare values queue a
     * single download. Null URLs are skipped. Only categories add a KML entry, which is why the
     * cast to Category in that case holds.
     */
    private static void download(Set<String> downloaded, Object obj, ExecutorService executor, final Context context, final SQLiteDatabase db) {
    	Map<String,Integer> itemsToDownload = new HashMap<String, Integer>();
    	if (obj instanceof BaseItem) {
    		itemsToDownload.put(((BaseItem)obj).iconFull, DbGenerator.TYPE_IMAGE);
            itemsToDownload.put(((BaseItem)obj).iconSquare, DbGenerator.TYPE_IMAGE);
            itemsToDownload.put(((BaseItem)obj).iconMap, DbGenerator.TYPE_IMAGE);
            if (obj instanceof Category) {
                itemsToDownload.put(((Category)obj).itinerary, DbGenerator.TYPE_KML);
            }
    	} else if (obj instanceof Media) {
            itemsToDownload.put(((Media)obj).url, DbGenerator.TYPE_IMAGE);
            itemsToDownload.put(((Media)obj).thumb, DbGenerator.TYPE_IMAGE);
    	}
    	for (String url : itemsToDownload.keySet()) {
    		if (url != null && !downloaded.contains(url)) {
                switch (itemsToDownload.get(url)) {
                    case DbGenerator.TYPE_IMAGE:
                        executor.execute(getDownloadRunnable(url, context));
                        break;
                    case DbGenerator.TYPE_KML:
                        executor.execute(getItineraryParserRunnable(url, ((Category)obj).key, context, db));
                        break;
                }
    			// The URL is marked after being queued, so later records that point to it queue
    			// nothing.
    			downloaded.add(url);
    		}
    	}
    }
    
    /**
     * Caches the file at uri and checks whether the cache now holds it; if not, it tries exactly
     * once more.
     */
    private static Runnable getDownloadRunnable(final String uri, final Context context) {
    	return new Runnable() {
    		public void run() {
                AssetHelper.cacheMedia(context, uri);
                if (!AssetHelper.cacheExists(context, uri)) {
                    Log.d(TAG, "Retrying caching: " + uri);
                    AssetHelper.cacheMedia(context, uri);
                }
            }
        };      	
    }
    
    /**
     * Parses a KML itinerary on a pool thread and inserts one row per Placemark, linked to the
     * category key. Style colors are kept by "#" plus the style id, so a styleUrl can refer to
     * them. A styleUrl resolves only to a style defined earlier in the file.
     */
    private static Runnable getItineraryParserRunnable(final String uri, final String catKey, final Context context, final SQLiteDatabase db) {
    	return new Runnable() {
    		public void run() {
          		InputStream data = AssetHelper.getItinerary(context, uri);
          		Itinerary lastItinerary = null;
          		HashMap<String,Integer> styles = new HashMap<String, Integer>();
          	    try {
                    String lastStyle = null;
              		XmlPullParser xpp = Xml.newPullParser();
                    xpp.setInput(data, null);
                    int eventType = xpp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                        	Log.d(TAG, "Start KML Document");
                            break;
                        case XmlPullParser.START_TAG:
                            String name = xpp.getName();                            
                            if (name.equalsIgnoreCase("Placemark")) {
                            	lastItinerary = new Itinerary();
                            	lastItinerary.parent = catKey;
                            } else if (name.equalsIgnoreCase("Style")) {
                            	// An id attribute stored here is what lets later color tags be
                            	// recorded as style colors rather than placemark colors.
                            	lastStyle = xpp.getAttributeValue("", "id");
                            }
                            else if (name.equalsIgnoreCase("color") && lastStyle != null) {
                            	int color = getColor(xpp.nextText());
                				styles.put("#"+lastStyle, Integer.valueOf(color));
                            }
                            else if (name.equalsIgnoreCase("color") && lastItinerary != null) {
                            	lastItinerary.color = getColor(xpp.nextText());
                            }
                            else if (name.equalsIgnoreCase("styleUrl") && lastItinerary != null){
                            	// The styleUrl text is trimmed before the lookup. An unknown
                            	// reference leaves the placemark's color unchanged.
                            	Integer color = styles.get(xpp.nextText().trim());
                				if (color != null) lastItinerary.color = color.intValue();
                            }
                            else if (name.equalsIgnoreCase("coordinates") && lastItinerary != null) {
                            	ArrayList<Coord> pointList = new ArrayList<Coord>();
                            	String coordList = xpp.nextText(); 
       							// Coordinates are whitespace-separated tuples of the form
       							// longitude,latitude with an optional altitude. Each value is
       							// scaled by one million and truncated. For example, "12.5,41.25,0"
       							// gives lon 12500000 and lat 41250000, and the altitude is
       							// ignored.
       							String[] coords = coordList.split("\\s");
       							for (String coord : coords){
	               					if (coord.length() != 0) {   
	               						String[] elements = coord.split(",");
	               						int lon = (int)(Double.parseDouble(elements[0])*1E6);
	               						int lat = (int)(Double.parseDouble(elements[1])*1E6);
				            			pointList.add(new Coord(lat, lon));
				           			}
       							}
       							// Each coordinates element replaces the placemark's points with a
       							// new list.
       							lastItinerary.setPointList(pointList);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            name = xpp.getName();
                            // The row is inserted when the placemark closes, then the placemark is
                            // cleared so that later color and coordinates tags outside any
                            // placemark are not applied to it.
                            if (name.equalsIgnoreCase("Placemark") && lastItinerary != null) {
                            	lastItinerary.insert(db);
                            	lastItinerary = null;
                            }
                            else if (name.equalsIgnoreCase("Style") && lastStyle != null) {
                            	lastStyle = null;
                            }
                            break;
                        }
                        eventType = xpp.next();
                    }
                    Log.d(TAG, "Parsing complete.");
                }
                catch (Exception e) {
                	Log.e(TAG, "Error parsing kml: " + e.getMessage());
                }
                finally {
                	try {
                		if (data != null) data.close();
                	} catch (IOException e) {
                	}
                }
          	}
          	
          	// Converts KML hex colors to Android colors and falls back to red for text that is not
          	// hex. For example, ff0000ff becomes 0xff000000 | 0xff0000 | 0x00, which is
          	// 0xffff0000, opaque red.
          	private int getColor(String colorString) {
          		int color = Color.RED;
          		try {
          			// Parsed as a long so hex values with the top bit set, such as ff0000ff, fit
          			// before narrowing to int; the KML aabbggrr channels are then swapped to
          			// Android's aarrggbb.
          			color = (int)Long.parseLong(colorString.trim(), 16);
          			color = (color & 0xff00ff00) | ((color & 0xff) << 16) | ((color >> 16) & 0xff);
          		} catch(NumberFormatException e) {
          			// do nothing -> default = Red
          		}
          		return color;
          	}
        };
    }

    /**
     * Inserts a popped record according to its class; any other object is ignored.
     */
    private static void commit(Object obj, SQLiteDatabase db) {
			if (obj instanceof BaseItem) {
				((BaseItem)obj).insert(db);
			} else if (obj instanceof Media) {
				((Media)obj).insert(db);
			}
    }
    
    /**
     * Maps the listtype and type attributes to one stored code. With no listtype, type 0, 1 or 2
     * gives 7, 8 or 9. With a listtype, -1 keeps 0; otherwise type 1 gives 1 whatever the
     * listtype, and listtype 0 to 3 gives 2 to 5. For example, listtype "2" with type "1" gives 1,
     * and with type "0" gives 4. Unsupported pairs are logged and give 0. A null type throws
     * NumberFormatException.
     */
    private static int compactType(String dbType, String ctType) {
    	int itype = Integer.parseInt(ctType);
    	int type = 0;
    	if (dbType == null) {
    		if (itype == 0){
    			type = 7;
    		} else if (itype == 1) {
    			type = 8;
    		} else if (itype == 2) {
    			type = 9;
    		} else {
    			Log.e(TAG, "Unsupported type for: " + dbType + ", " + ctType);
    		}
    	} else {
    		int dtype = Integer.parseInt(dbType);
            if (dtype == -1) {
                // list type -1 keeps the default type
            } else if (itype == 1){
                type = 1;
            } else if (dtype == 0) {
                type = 2;
            } else if (dtype == 1) {
                type = 3;
            } else if (dtype == 2) {
                type = 4;
            } else if (dtype == 3){
                type = 5;
            } else {
                Log.e(TAG, "Unsupported type for: " + dbType + ", " + ctType);
            }
    	}
    	return type;
    }
    
    private static String sizeAwareUrl(Context context, String url, String size, String type) {

        // Null stays null, and any other URL is trimmed even when it is not resized.
        if (url != null) url = url.trim();

    	if (url != null && type != null && isImage(type)) {

    		// Only URLs that AssetHelper reports as density aware get a size suffix; all others
    		// are returned as given, after trimming.
    		if (AssetHelper.isUrlDensityAware(context, url)) {
    			// Removes a trailing "=s" plus digits and appends the requested size and then the
    			// extension. For example, "photo=s900" with "=s320" and "jpg" becomes
    			// "photo=s320.jpg", and "photo" becomes "photo=s320.jpg". URLs containing the host
    			// string checked here get no extension, so the result is "photo=s320".
    			url = url.replaceAll("=s[0-9]*$", "")+size;
                if (!url.contains("ggpht.com")) url += "." + type;
    		} else {
    			Log.d(TAG, "Url not density aware: " + url );
    		}
    	}
    	return url;
    }

    /**
     * The comparison ignores case, so "JPG" counts as an image. A null type gives false, because
     * equalsIgnoreCase returns false for null.
     */
    private static boolean isImage(String type) {
        return IMG_JPEG.equalsIgnoreCase(type) ||
                IMG_JPG.equalsIgnoreCase(type) ||
                IMG_PNG.equalsIgnoreCase(type);
    }

}

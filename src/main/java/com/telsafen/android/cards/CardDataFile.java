/*
 * Loads a card deck from a zip archive. The constructor reads manifest.xml with a SAX parser that
 * calls back into this object, and startElement records the deck's metadata, a joker image,
 * per-suit pip images and per-rank picture images. Each image is checked to exist and to have
 * readable bounds. The archive is open only during that parse; every later image getter reopens
 * the file by path, decodes one entry and closes it again, then scales the bitmap to the requested
 * size while keeping its aspect ratio.
 */
package com.telsafen.android.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

import com.telsafen.android.solitaires.CardSize;
import com.telsafen.android.ui.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Scanner;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CardDataFile extends CardDataResources implements ContentHandler
{
	private static final String MANIFEST_FILE = "manifest.xml";
	
	private static final int SUIT_COUNT = 4;
	private static final int VALUE_COUNT = 13;
	
	private static final String TAG_JOKER = "joker";
  private static final String TAG_SUBSTRATE = "substrate"; 
	
	private static final String TAG_AUTHOR = "author";
  private static final String TAG_EMAIL = "email";  
	private static final String TAG_HOMEPAGE = "home";
  private static final String TAG_TITLE = "title";
  
  private static final String TAG_DESK = "desk";
	private static final String TAG_SUIT = "suit";
	
  private static final String TAG_SPADES = "spades";
  private static final String TAG_CLUBS = "clubs";
  private static final String TAG_DIAMONDS = "diamonds";
  private static final String TAG_HEARTS = "hearts";
  /**
   * The position of a tag in this array is the suit index used for the first dimension of
   * mPictureFile and for mSuitFile.
   */
  private static final String[] SUIT_TAGS = {TAG_SPADES, TAG_CLUBS, TAG_DIAMONDS, TAG_HEARTS};

  private static final String TAG_ACE = "ace";
  private static final String TAG_TWO = "two";
  private static final String TAG_THREE = "three";
  private static final String TAG_FOUR = "four";
  private static final String TAG_FIVE = "five";
  private static final String TAG_SIX = "six";
  private static final String TAG_SEVEN = "seven";
  private static final String TAG_EIGHT = "eight";
  private static final String TAG_NINE = "nine";
  private static final String TAG_TEN = "ten";
  private static final String TAG_JACK = "jack";
  private static final String TAG_QUEEN = "queen";
  private static final String TAG_KING = "king";
  /**
   * The position of a tag in this array is the value index, so ace is 0 and king is 12; these tags
   * are read as attributes of a suit element.
   */
  private static final String[] VALUE_TAGS = {TAG_ACE, TAG_TWO, TAG_THREE, TAG_FOUR, TAG_FIVE, TAG_SIX, 
                                              TAG_SEVEN, TAG_EIGHT, TAG_NINE, TAG_TEN, TAG_JACK, TAG_QUEEN, TAG_KING};
	
	private final Context mContext;
  private final File mFile;
  /**
   * Open only while the constructor parses the manifest, because ResourceImage reads entries from
   * it; it is null afterwards.
   */
  private ZipFile mZipFile;
  
  private String mAuthor;
  private String mEmail;
  private String mHomePage;
  private String mTitle; 
  /**
   * Stays 0 when the desk element has no substrate attribute.
   */
  private int mSubstrateColor;
  
  /**
   * Indexed [suit][value]; a slot stays null when the manifest names no file or the image could
   * not be read.
   */
  private final ResourceImage[][] mPictureFile = new ResourceImage[SUIT_COUNT][VALUE_COUNT];
  /**
   * One array per suit, sorted by height and then width; it stays null when no listed file could
   * be read.
   */
  private final ResourceImage[][] mSuitFile = new ResourceImage[SUIT_COUNT][];
  private ResourceImage mJokerFile = null;
  
  public CardDataFile(Context context, File file)
     throws Exception
  {
  	mContext = context;
    mFile =  file;
    // The zip must be open before the parse, since each ResourceImage created in startElement
    // reads from mZipFile.
    mZipFile = new ZipFile(mFile);
    
  	try
  	{
      ZipEntry manifest = mZipFile.getEntry(MANIFEST_FILE);
      if (manifest == null)
      	throw new Exception(MANIFEST_FILE+" not found."); 
     
  	  SAXParserFactory factory = SAXParserFactory.newInstance();
  	  factory.setNamespaceAware(true);
    	SAXParser parser = factory.newSAXParser();
			XMLReader xml_reader = parser.getXMLReader();
			// The manifest comes from an external archive, so external entities are not resolved
			try
			{
			  xml_reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			  xml_reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
			  // A parser that rejects these features only logs the failure, and the parse still
			  // goes ahead.
			  e.printStackTrace();
			}
			xml_reader.setContentHandler(this);
			// Parsing is synchronous, so every startElement callback has run before this returns;
			// a malformed manifest throws out of the constructor.
			xml_reader.parse(new InputSource(mZipFile.getInputStream(manifest)));
  	}
  	finally
  	{
  		try
  		{
  		  // Runs on success and on failure, so the archive is never left open after construction.
  		  mZipFile.close();
  		}
  	  catch (IOException io) 
  	  {
  		  io.printStackTrace();
  		}
  		
  	  mZipFile = null;
  	}
  }

  public Context getContext() { return mContext; }
  
  @Override
	public void setDocumentLocator(Locator locator) {}

  @Override
	public void startDocument()
	  throws SAXException {}

  @Override
	public void endDocument()
     throws SAXException {}

  @Override
	public void startPrefixMapping(String prefix, String uri)
     throws SAXException {}

  @Override
	public void endPrefixMapping(String prefix)
	  throws SAXException {}
  
  /**
   * Returns default_color for null or empty input and for any number that fails to parse. Every
   * result is made opaque when its top byte is zero.
   */
  private int stringToColor(String str, int default_color)
  {
    int color = default_color;
    
    if (str != null && str.length() > 0) 
      try
      {
        if (str.charAt(0) == '#')
          color = (int) Long.parseLong(str.substring(1), 16);
        else
        {          
          int ind = str.indexOf(',');
          if (ind > 0) 
          {
            Scanner scan = new Scanner(str); 
            scan.useDelimiter(","); 
            // Each comma-separated component shifts the result left one byte. For example
            // "255,0,0" gives 0xFF, then 0xFF00, then 0xFF0000, which becomes 0xFFFF0000 once
            // alpha is added.
            color = 0; 
            while (scan.hasNext()) 
            {
              String element = scan.next();
              int n;
              if (element.indexOf('.') >= 0) 
                n = (int)(255f*Float.parseFloat(element));
              else
                n = Integer.parseInt(element);
              color = (color << 8) | (n & 0xFF);
            }
          } 
          else 
            color = Integer.parseInt(str);              
        }
      } 
      catch (NumberFormatException e) 
      {
        e.printStackTrace();
        color = default_color;
      } 

    // No alpha given: make the color opaque
    if ((color & 0xFF000000) == 0)
      color = color | 0xFF000000;

    return color;
  } 

  @Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
	  throws SAXException
  {
    // The tag is matched case-insensitively. Only the attributes that are present overwrite
    // fields, so a later desk element can replace earlier values.
    if (localName.equalsIgnoreCase(TAG_DESK))
    {
      int index = atts.getIndex(TAG_JOKER);
      if (index >= 0)
      {
      	try
      	{
      		// A joker file that is missing or unreadable is logged and skipped, and mJokerFile
      		// stays as it was.
      		mJokerFile = new ResourceImage(mZipFile, atts.getValue(index));
      	}
      	catch (Exception e)
      	{
      		e.printStackTrace();
      	}
      }
           
      index = atts.getIndex(TAG_SUBSTRATE);
      if (index >= 0) 
        mSubstrateColor = stringToColor(atts.getValue(index), 0xFFFFFFFF);
      
      index = atts.getIndex(TAG_AUTHOR);
      if (index >= 0) 
        mAuthor = atts.getValue(index);
      
      index = atts.getIndex(TAG_EMAIL);
      if (index >= 0) 
        mEmail = atts.getValue(index);
      
      index = atts.getIndex(TAG_HOMEPAGE);
      if (index >= 0) 
        mHomePage = atts.getValue(index);
            
      index = atts.getIndex(TAG_TITLE);
      if (index >= 0) 
        mTitle = atts.getValue(index);
      
           
    }
    else 
    {
    	// The element name selects the suit index i; the first match is handled and the loop then
    	// stops.
    	for (int i = 0; i < SUIT_COUNT; i++)
      	if (localName.equalsIgnoreCase(SUIT_TAGS[i]))
      	{
      		int index = atts.getIndex(TAG_SUIT);
      		if (index >= 0)
      		{
      			String data = atts.getValue(index);
      			if (data != null)
      			{
      			  // The suit attribute is a ';'-separated list of files; each unreadable file is
      			  // dropped and the others are kept.
      			  Scanner scanner = new Scanner(data); 
      			  scanner.useDelimiter(";");
      			  Vector<ResourceImage> files = new Vector<ResourceImage>();
      			  while (scanner.hasNext())
      			  {
      			  	try
      			  	{
      			  	  files.add(new ResourceImage(mZipFile, scanner.next()));
      			  	}
      			  	catch (Exception e)
      			  	{
      			  		e.printStackTrace();
      			  	}
      			  }
      			  
      			  if (files.size() > 0)
      			  {
      			  	mSuitFile[i] = new ResourceImage[files.size()];
      			  	// Sorting by height and then width is what the search in getSuit depends on.
      			  	Collections.sort(files);
      			  	files.toArray(mSuitFile[i]);
      			  }
      			}
      		}
      		
      		for (int j = 0; j < VALUE_COUNT; j++)
      		{
      			index = atts.getIndex(VALUE_TAGS[j]);
      			if (index >= 0)
      			{
      			  try
      			  {
      			  	// Each rank attribute stores its image at [suit][value]; failures leave the
      			  	// slot untouched.
      			  	mPictureFile[i][j] = new ResourceImage(mZipFile, atts.getValue(index));
      			  }
      			  catch (Exception e)
      			  {
      			  	e.printStackTrace();
      			  }
      			}
      		}
      		
      		break;
      	}
    }
  }

  @Override
	public void endElement(String uri, String localName, String qName)
	  throws SAXException {}

  @Override
	public void characters(char[] ch, int start, int length)
	  throws SAXException {}

  @Override
	public void ignorableWhitespace(char[] ch, int start, int length)
	  throws SAXException  {}

  @Override
	public void processingInstruction(String target, String data)
	  throws SAXException {}

  @Override
	public void skippedEntity(String name)
	  throws SAXException {}

  public String getAuthor() 
  {
  	return mAuthor;   	
  }
  
  public String getEmail() 
  {
  	return mEmail;   	
  }

  public String getHomePage() 
  {
  	return mHomePage;  	
  }

  public String getTitle() 
  {
  	return mTitle;  	
  }

  /**
   * Holds an archive entry name together with its pixel size, which is read once while the
   * manifest is parsed so getSuit can choose an image without decoding it.
   */
  private static class ResourceImage implements Comparable<ResourceImage>
  {
  	final String mFilename;
  	final int mWidth;
  	final int mHeight;
  	
  	ResourceImage(ZipFile zip_file, String filename)
  	  throws Exception
  	{
  		mFilename = filename;
  		
      ZipEntry entry = zip_file.getEntry(filename);
      if (entry == null) 
        throw new CardDataException("File not found");
      
    	InputStream stream = zip_file.getInputStream(entry);
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	
    	// Decodes only the header, so no pixel memory is allocated.
    	opts.inJustDecodeBounds = true;
    	
      BitmapFactory.decodeStream(stream, null, opts);
      mWidth = opts.outWidth;
      mHeight = opts.outHeight;
      
      // A missing entry or an undecodable image throws, so the callers in startElement skip that
      // file.
      if (opts.outWidth <= 0 || opts.outHeight <= 0)
      	throw new CardDataException("Invalid bitmap");
  	}
  	
  	@Override
  	public int compareTo(@NonNull ResourceImage another)
  	{
  		// Orders by height ascending and then width ascending; for example 20x30 comes before
  		// 24x30, which comes before 10x40.
  		return mHeight == another.mHeight ? mWidth - another.mWidth : mHeight - another.mHeight; 
  	}
  }
  
  /**
   * Opens the archive afresh on each call and closes it in finally. Returns null for a null
   * filename, an archive that fails to open, a missing entry or a decode exception.
   */
  private Bitmap loadBitmap(String filename, BitmapFactory.Options opts)
  {
    Bitmap result = null;
    if (filename != null)
 	 	 {
    	ZipFile zip_file;
      try
      {
      	zip_file = new ZipFile(mFile);
      }
      catch (IOException e)
      {
      	e.printStackTrace();
      	return result;
      }

      try	      
      {
        ZipEntry entry = zip_file.getEntry(filename);
        if (entry != null) 
        {
      	  InputStream stream = zip_file.getInputStream(entry);
      	  // When opts asks only for bounds, the decode returns null but fills opts.outWidth and
      	  // opts.outHeight, which getMaxPictureHeight relies on.
      	  result = opts == null 
      			       ? BitmapFactory.decodeStream(stream)
      			       : BitmapFactory.decodeStream(stream, null, opts);
        }
 	 	  }

      catch (Exception e) 
      { 
      	e.printStackTrace(); 
      } 
 	 	  finally
 	 	  {
 	 	  	try
 	 	  	{
 	 	      zip_file.close();
 	 	  	}
 	 	  	catch (IOException e)
 	 	  	{
 	 	  		e.printStackTrace();
 	 	  	}
 	 	  }
 	 	}
    
    return result;
  };
  
  /**
   * Stretches to exactly width by height with filtering. For example 100x200 to 50x100 uses scale
   * factors of 0.5 on both axes.
   */
  private Bitmap scaleImage(Bitmap src_image, int width, int height)
  {
  	final int src_width = src_image.getWidth();
  	final int src_height = src_image.getHeight();

  	Matrix matrix = new Matrix();
  	 
  	matrix.postScale((float)width/src_width, (float)height/src_height);
  	 
  	return Bitmap.createBitmap(src_image, 0, 0, src_width, src_height, matrix, true);
  }
  
	@Override
	public Bitmap getPicture(int value, int suit, int width, int angle)
	{
		Bitmap src_image = null;
    if (mPictureFile[suit][value] != null)
    {
    	src_image = loadBitmap(mPictureFile[suit][value].mFilename, null);
    	if (src_image != null)
    	{
    	  // Scales to the requested width and keeps the aspect ratio; for example 120x180 at width
    	  // 80 gives a height of 180*80/120 = 120.
    	  if (src_image.getWidth() != width)
    	    src_image = scaleImage(src_image, width, src_image.getHeight()*width/src_image.getWidth());
    	  // Only a bitmap that loaded is passed on with the angle; the method returns null when
    	  // the slot is empty or the load fails.
    	  makeTransparentAngle(src_image, angle);
    	}
    }
		
		return src_image;
	}

	@Override
	public int getMaxPictureHeight(int width)
	{
		int h, result = 0;
	  BitmapFactory.Options opts = new BitmapFactory.Options();
		for (int suit = 0; suit < SUIT_COUNT; suit++)
  	  for (int value = 0; value < VALUE_COUNT; value++)
  	  	if (mPictureFile[suit][value] != null)
  	  	{
  	  		// The out fields are cleared before each probe, so an entry that fails to decode
  	  		// cannot reuse the size of the previous one.
  	  		opts.inJustDecodeBounds = true;
  	  		opts.outWidth = 0;
  	  		opts.outHeight = 0;
  	  		loadBitmap(mPictureFile[suit][value].mFilename, opts);
  	  		if (opts.outHeight > 0 && opts.outWidth > 0)
  	  		{
  	  		  // Height at the given width; for example 100x150 at width 60 gives 90. The result is
  	  		  // 0 when no picture has readable bounds.
  	  		  h = opts.outHeight*width/opts.outWidth;
  	  		  if (h > result)
  	  		  	result = h;
  	  		}
  	  	}
			
		return result;
	}
	
  @Override
	public Bitmap getSuit(int suit, int width, int height)
	{
		Bitmap result = null;
    // Returns null when the suit has no images.
    if (mSuitFile[suit] != null && mSuitFile[suit].length != 0)
    {
      int w, k, di;
      // Tracks the entry whose width is nearest to the requested width; on ties the earlier entry
      // in the sort order wins.
      ResourceImage src = mSuitFile[suit][0];
      int d = Math.abs(mSuitFile[suit][0].mWidth - width);
    	for (int i = 0; i < mSuitFile[suit].length; i++)
    	{
    	  if (mSuitFile[suit][i].mHeight == height)
    	  {
  	  	  // Because entries of equal height are sorted by width, this is the narrowest image of
  	  	  // the exact height, and it is returned unscaled when it fits.
  	  	  if (mSuitFile[suit][i].mWidth <= width)
  	  	  {
  	  	  	result = loadBitmap(mSuitFile[suit][i].mFilename, null);
  	  	  	return result;
  	  	  }
  	  	  	
  	  	  // Otherwise the nearest earlier entry, which is no taller, is returned unscaled when its
  	  	  // width fits.
  	  	  for (k = i - 1; k >= 0; k--)
  	  	    if (mSuitFile[suit][k].mWidth <= width)
  	  	    {
  	  	      result = loadBitmap(mSuitFile[suit][k].mFilename, null);
  	  	      return result;
  	  	    }
    	  }

    	  di = Math.abs(mSuitFile[suit][i].mWidth - width);
    	  	if (di < d)
  	    {
  	      src = mSuitFile[suit][i];
    	  	  d = di;
    	  	}
    	 }

    	 // No exact-height image fit, so the nearest-width image is scaled to the requested
    	 // height. If that makes it too wide, it is scaled to the width instead. For example 30x40
    	 // for width 20 and height 50 gives w = 37 > 20, so the result is 20 wide and 40*20/30 =
    	 // 26 high.
    	 result = loadBitmap(src.mFilename, null);
    	 if (result != null && result.getHeight() != height)
    	 {
    	   w = result.getWidth()*height/result.getHeight();
    	   result = w <= width 
    			        ? scaleImage(result, w, height)
    			        : scaleImage(result, width, result.getHeight()*width/result.getWidth());
    	 }
    }
		
		return result;
	}

	@Override
	public Bitmap getJoker(int width, int height)
	{
		Bitmap result = null;
		
		if (mJokerFile != null)
		{
	    result = loadBitmap(mJokerFile.mFilename, null);
	    // Also scales when the height already matches but the image is too wide. For example 60x90
	    // for width 40 and height 60 gives w = 40, so the result is 40x60.
	    if (result != null && (result.getHeight() != height || result.getWidth() > width))
	    {
	      int w = result.getWidth()*height/result.getHeight();
	      result = w <= width 
	      	       ? scaleImage(result, w, height)
	     			 : scaleImage(result, width, result.getHeight()*width/result.getWidth());
	    }
		}
		
		return result;
	}

	@Override
	public int getSubstrateColor()
	{
		return mSubstrateColor;
	}

  @Override
	public CardValueData getValueData(MainActivity activity, CardSize size, Typeface font)
	{
		// The bitmaps of the deck are not used here; the returned object depends only on the given
		// activity, size and font.
		return new TextCardValueData(activity, size, font);
	}
}

/*
 * Holds the descriptive data of one font in the list as a plain mutable bean with a getter and
 * setter per field. The constructor stores the given name, sets the download flag to false and
 * sets every other string field to an empty string, so those getters return non-null text until a
 * setter stores something else.
 */
package unnamed;

public class FontItem
{
	private String fontName;
	
	private boolean downloaded;
	
	/**
	 * FontListDialog ignores download taps for a font whose URL is empty, so a font built only
	 * from its name cannot be downloaded.
	 */
	private String downloadUrl;
	
	private String styleName;
	
	/**
	 * FontListAdapter looks this name up as a drawable resource in the app package.
	 */
	private String previewImageName;
	
	private String fontFileName;
	
	private String checksum;
	
	private String sampleText;
	
	private String category;
	
	private String displayLabel;
	
	/**
	 * Only the name comes from the caller; everything else must be filled in through the setters
	 * afterwards.
	 */
	public FontItem(String fontName)
	{
		super();
		this.fontName = fontName;
		
		this.downloaded = false;
		
		this.downloadUrl = "";
		
		this.styleName = "";
		
		this.previewImageName = "";
		
		this.fontFileName = "";
		
		this.checksum = "";
		
		this.sampleText = "";
		
		this.category = "";
		
		this.displayLabel = "";
	}
	
	public String getFontName() 
	{
		return fontName;
	}

	public void setFontName(String fontName) 
	{
		this.fontName = fontName;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) 
	{
		this.downloaded = downloaded;
	}
	
	public String getDownloadUrl() 
	{
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) 
	{
		this.downloadUrl = downloadUrl;
	}

	public String getStyleName() 
	{
		return styleName;
	}

	public void setStyleName(String stylName) 
	{
		this.styleName = stylName;
	}

	public String getPreviewImageName() 
	{
		return previewImageName;
	}

	public void setPreviewImageName(String previewImageName) 
	{
		this.previewImageName = previewImageName;
	}

	public String getFontFileName() 
	{
		return fontFileName;
	}

	public void setFontFileName(String fontFileName) 
	{
		this.fontFileName = fontFileName;
	}

	public String getChecksum() 
	{
		return checksum;
	}

	public void setChecksum(String checksum) 
	{
		this.checksum = checksum;
	}

	public String getSampleText() 
	{
		return sampleText;
	}

	public void setSampleText(String sampleText) 
	{
		this.sampleText = sampleText;
	}

	public String getCategory() 
	{
		return category;
	}

	public void setCategory(String category) 
	{
		this.category = category;
	}

	public String getDisplayLabel() 
	{
		return displayLabel;
	}

	public void setDisplayLabel(String displayLabel) 
	{
		this.displayLabel = displayLabel;
	}
}

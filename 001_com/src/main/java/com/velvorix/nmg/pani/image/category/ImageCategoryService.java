/*
 * Builds one keyword mapping per configured file, keyed by partner name, and resolves a partner's
 * free-text keywords to a category. The constructor splits the comma-separated file list and loads
 * every mapping immediately; the setters replace fields but do not reload. Lookups try the whole
 * keyword string first, then each piece split by the separator regex, and fall back to "generic".
 */
package com.velvorix.nmg.pani.image.category;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ImageCategoryService implements IImageCategoryService
{
  private Map<String, IImageCategoryMapping> mappings;
  private String keywordSeparator;
  private String mappingFiles;

  public ImageCategoryService(String mappingFiles, String keywordSeparator)
  {
    this.mappingFiles = mappingFiles;
    this.keywordSeparator = keywordSeparator;
    loadCategoryMappings();
  }

  public ImageCategoryService(String mappingFiles)
  {
    // The default separator regex splits on any single comma or whitespace character.
    this(mappingFiles, "[,\\s]");
  }

  @Override
  public String getMappingFileNames()
  {
    return mappingFiles;
  }

  public void setMappingFileNames(String mappingFiles)
  {
    this.mappingFiles = mappingFiles;
  }

  @Override
  public String getKeywordSeparator()
  {
    return keywordSeparator;
  }

  public void setKeywordSeparator(String keywordSeparator)
  {
    if (null != keywordSeparator && !keywordSeparator.isEmpty())
    {
      this.keywordSeparator = keywordSeparator;
    }
    else
    {
      this.keywordSeparator = "[,\\s]";
    }
    // Compiling validates the regex and throws on invalid syntax, while the stored value stays the
    // same pattern string.
    this.keywordSeparator = Pattern.compile(this.keywordSeparator).pattern();
  }

  @Override
  public Map<String, IImageCategoryMapping> getMappings()
  {
    return mappings;
  }

  public void setMappings(Map<String, IImageCategoryMapping> mappings)
  {
    this.mappings = mappings;
  }

  @Override
  public String getNMGCategoryName(String partnerName, String keywordStr) throws Exception
  {
    if (null == partnerName || partnerName.isEmpty())
    {
      throw new Exception("Partner name cannot be empty.");
    }
    if (null == keywordStr || keywordStr.isEmpty())
    {
      // Missing keywords are not an error; they resolve to the generic category.
      return "generic";
    }
    IImageCategoryMapping mapping = mappings.get(partnerName.toLowerCase());
    if (null == mapping)
    {
      throw new Exception("Partner name [" + partnerName + "] is not configured in mapping file.  Please check partner name and its spelling.");
    }

    String catName = null;
    // check keywordStr as one long space separated keywords
    catName = mapping.getNMGCategoryNameByKeyword(keywordStr.trim());
    if (null != catName)
    {
      return catName;
    }
    // else, check as separate individual keys
    String[] keywords = keywordStr.split(keywordSeparator);
    for (String keyword : keywords)
    {
      keyword = null == keyword ? "" : keyword;
      keyword = keyword.trim();
      catName = mapping.getNMGCategoryNameByKeyword(keyword);
      if (null != catName)
      {
        break;
      }
    }
    if (null == catName)
    {
      catName = "generic";
    }
    return catName;
  }

  @Override
  public ImageCategory getNMGCategory(String partnerName, String keywordStr) throws Exception
  {
    String catName = getNMGCategoryName(partnerName.toLowerCase(), keywordStr);
    // Names the enum does not define, such as a category specific to one mapping file, become
    // GENERIC.
    return ImageCategory.getImageCategoryByName(catName, ImageCategory.GENERIC);
  }

  private void loadCategoryMappings()
  {
    mappings = new HashMap<String, IImageCategoryMapping>();
    if (null == mappingFiles || mappingFiles.isEmpty())
    {
      return;
    }
    String[] fileNames = mappingFiles.split(",");
    for (String fileName : fileNames)
    {
      fileName = fileName.trim();
      if (null == fileName || fileName.isEmpty())
      {
        continue;
      }
      IImageCategoryMapping catMapping = new ImageCategoryMapping(fileName);
      // Partner names come lowercased from the file, matching the lowercased lookup key; a second
      // file for the same partner replaces the first.
      mappings.put(catMapping.getPartnerName(), catMapping);
    }
  }

}

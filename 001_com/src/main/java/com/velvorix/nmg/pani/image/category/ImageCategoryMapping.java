/*
 * Loads one partner's keyword-to-category table from an XML classpath resource at construction and
 * answers lookups against it. The constructor resolves the resource and copies it to a temporary
 * file when it is not a plain file, then parses it. The root's partner attribute becomes the
 * partner name, and each category's name and partner keywords become lowercase keys in one map.
 * Any load or parse failure is only logged, leaving whatever entries were read so far.
 */
package com.velvorix.nmg.pani.image.category;

import com.velvorix.nmg.pani.util.XMLHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImageCategoryMapping implements IImageCategoryMapping
{
  private String categoryMappingFile;
  private Logger logger;
  private String partnerName;
  /**
   * Maps a lowercase keyword or category name to a lowercase category name; category names map to
   * themselves.
   */
  private Map<String, String> mappings;

  @Override
  public String getPartnerName()
  {
    return partnerName;
  }

  public ImageCategoryMapping(String catMappingFile)
  {
    categoryMappingFile = catMappingFile;
    logger = Logger.getLogger(ImageCategoryService.class);
    mappings = new HashMap<String, String>();
    loadMappingFile();
  }

  @Override
  public String getNMGCategoryNameByKeyword(String partnerKeyword)
  {
    // Lookup is case-insensitive because all keys were stored lowercase, so "Bistro" finds the key
    // "bistro"; a null keyword throws here.
    String lkw = partnerKeyword.toLowerCase();
    String catName = mappings.get(lkw);
    // Falls back to returning the keyword itself when it is already a category name among the
    // values.
    if (null == catName && mappings.containsValue(lkw))
    {
      catName = lkw;
    }
    return catName;
  }

  protected void parseMappingFile(File inputFile)
  {
    try
    {
      XMLHelper xmlHelper = XMLHelper.newInstance(inputFile);
      partnerName = xmlHelper.getAttribute("/mappings/@partner").toLowerCase();

      NodeList catNodeList = xmlHelper.getNodeList("nmg-category");
      if (null == catNodeList || 0 == catNodeList.getLength())
      {
        return;
      }
      for (int i = 0; i < catNodeList.getLength(); i++)
      {
        Element catEle = (Element) catNodeList.item(i);
        String nmgCatName = catEle.getAttribute("name").toLowerCase();
        // Registering the name as its own key lets callers pass a category name directly.
        mappings.put(nmgCatName, nmgCatName);

        NodeList partnerKeywordNodList = xmlHelper.getNodeList(catEle, "partner-keyword");
        if (null == partnerKeywordNodList || 0 == partnerKeywordNodList.getLength())
        {
          continue;
        }

        for (int j = 0; j < partnerKeywordNodList.getLength(); j++)
        {
          String partnerKeyword = partnerKeywordNodList.item(j).getTextContent();
          partnerKeyword = null == partnerKeyword ? "" : partnerKeyword;
          partnerKeyword = partnerKeyword.trim();
          if (partnerKeyword.isEmpty())
          {
            continue;
          }

          // A keyword text is stored both whole and split on commas, so "Fine Dining, Bistro"
          // under dining adds "fine dining, bistro", "fine dining" and "bistro"; a keyword
          // repeated later overwrites the earlier category.
          mappings.put(partnerKeyword.toLowerCase(), nmgCatName);
          String[] keywords = partnerKeyword.split(",");
          for (String keyword : keywords)
          {
            if (null != keyword)
            {
              keyword = keyword.trim();
              if (!keyword.isEmpty())
              {
                mappings.put(keyword.toLowerCase(), nmgCatName);
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      logger.error("Failed to load mapping files", e);
    }
  }

  private void loadMappingFile()
  {
    ClassLoader clsLoader = getClass().getClassLoader();
    URL url = clsLoader.getResource(categoryMappingFile);
    File tempFile = null;
    try
    {
      // Resources on the file system are read directly; others, such as those inside a jar, are
      // copied to a temporary file first.
      File inputFile;
      if ("file".equals(url.getProtocol()))
      {
        inputFile = new File(url.toURI());
      }
      else
      {
        tempFile = File.createTempFile("category-mapping", ".xml");
        InputStream in = url.openStream();
        try
        {
          Files.copy(in, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        finally
        {
          in.close();
        }
        inputFile = tempFile;
      }
      parseMappingFile(inputFile);
    }
    catch (Exception e)
    {
      logger.error("Failed to load or parse mapping file " + categoryMappingFile, e);
    }
    finally
    {
      if (null != tempFile)
      {
        // The temporary copy is only needed for parsing, so it is removed whether or not parsing
        // succeeded.
        tempFile.delete();
      }
    }
  }
}

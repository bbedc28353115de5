/*
 * Declares the category lookup service and the fixed set of image categories that its results
 * convert to. Category names are the lowercase constant names, and turning a name back into a
 * constant falls back to a default the caller supplies.
 */
package com.velvorix.nmg.pani.image.category;

import java.util.Map;

public interface IImageCategoryService
{
  public enum ImageCategory
  {
    ACTIVITIES,
    ATTRACTIONS,
    DINING,
    EVENTS,
    FITNESS,
    GROCERY,
    HEALTHBEAUTY,
    SERVICES,
    SHOPPING,
    TRAVEL,
    GENERIC; // Does not qualify in any above categories

    public String getCategoryName()
    {
      return toString().toLowerCase();
    }

    /**
     * Uppercases the name and matches it to a constant, so "Dining" gives DINING; valueOf throws
     * for unknown names, which is caught, so null or unmatched input returns the default.
     */
    public static ImageCategory getImageCategoryByName(String catName, ImageCategory defaultImageCategory)
    {
      if (null != catName)
      {
        try
        {
          ImageCategory imgCat = ImageCategory.valueOf(catName.toUpperCase());
          return imgCat;
        }
        catch (Exception ex)
        {
          // will return default image category
        }
      }
      return defaultImageCategory;
    }
  }

  String getMappingFileNames();

  String getKeywordSeparator();

  Map<String, IImageCategoryMapping> getMappings();

  String getNMGCategoryName(String partnerName, String keywordStr) throws Exception;
  ImageCategory getNMGCategory(String partnerName, String keywordStr) throws Exception;
}

/*
 * Contract for one partner's lookup from partner keywords to category names.
 */
package com.velvorix.nmg.pani.image.category;

public interface IImageCategoryMapping
{
  String getNMGCategoryNameByKeyword(String partnerKeyword);
  String getPartnerName();
}

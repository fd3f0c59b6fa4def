package com.jalsanex.video.maker.model;

/**
 * Gson model of one entry of the "TemplateCategory" list. Nothing reads its fields yet.
 */
public class CategoryTemplate {
}

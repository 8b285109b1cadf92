package com.mileza.androidliveapp.model;

/**
 * One row of the product list: the magnet, its picture (a URL or, with a status other than 0, a
 * local file path), the name's background and the row's download progress.
 */
public class ProductItem {

    private final String p_id;
    private final String productName;
    private final String productImage;
    private final int productButtonBackgroundImage;
    private int downloadProgress;
    private final int status;

    public ProductItem(String p_id, String productName, String productImage, int productButtonBackgroundImage,
                       int downloadProgress, int status) {
        this.p_id = p_id;
        this.productName = productName;
        this.productImage = productImage;
        this.productButtonBackgroundImage = productButtonBackgroundImage;
        this.downloadProgress = downloadProgress;
        this.status = status;
    }

    public String getP_id() {
        return p_id;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public int getProductButtonBackgroundImage() {
        return productButtonBackgroundImage;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getStatus() {
        return status;
    }
}

package com.valvavo.android.model.response;

/**
 * Plain holder for a title, subtitle, code and description; it is not parcelable, so it cannot be
 * put into a Bundle or Intent as it stands.
 */
public class ItemDetails {
    private String addressDetails;
    private String codCharges;
    private String grandTotal;
    private String totalAmount;
    private String currency;
    private String price;
    private String url;
    private String image;
	private String title;
	private String subtitle;
	private String code;

	public void setDescription(String description) {
		this.description = description;
	}

	private String description;

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

    public void setImage(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public void setCodCharges(String codCharges) {
        this.codCharges = codCharges;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public String getCodCharges() {
        return codCharges;
    }

    public void setAddressDetails(String addressDetails) {
        this.addressDetails = addressDetails;
    }
}

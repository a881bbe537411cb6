/*
 * Plain holder of one option's id, name and price, each nullable with a getter and setter and no
 * checks, so an unset price reads null.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * A way to subscribe to a service, with its price.
 */
public class SubscribeOption {
    private Long id;
    private String name;
    private Integer price;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }
}

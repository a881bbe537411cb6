/*
 * Holds one message to show: id, name, logo, text, status, start and end dates and an autohide
 * timeout, as filled by JacksonSingleMessageParser. Every field is boxed and null until set.
 * equals and hashCode compare seven of the eight fields, leaving out autohideTimeout.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class Message
{
    Integer id;
    String name;
    String logo;
    String text;
    /**
     * Nullable here; JacksonSingleMessageParser substitutes 1 when the source has none.
     */
    Integer status;
    Long startDate;
    Long endDate;
    Integer autohideTimeout;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public Long getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Long startDate)
    {
        this.startDate = startDate;
    }

    public Long getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Long endDate)
    {
        this.endDate = endDate;
    }

    public Integer getAutohideTimeout()
    {
        return autohideTimeout;
    }

    public void setAutohideTimeout(Integer autohideTimeout)
    {
        this.autohideTimeout = autohideTimeout;
    }

    /**
     * Compares field by field, with null counting as equal to null. autohideTimeout is not
     * compared, so two messages that differ only in it are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        if (id != null ? !id.equals(message.id) : message.id != null)
        {
            return false;
        }
        if (name != null ? !name.equals(message.name) : message.name != null)
        {
            return false;
        }
        if (logo != null ? !logo.equals(message.logo) : message.logo != null)
        {
            return false;
        }
        if (text != null ? !text.equals(message.text) : message.text != null)
        {
            return false;
        }
        if (status != null ? !status.equals(message.status) : message.status != null)
        {
            return false;
        }
        if (startDate != null ? !startDate.equals(message.startDate) : message.startDate != null)
        {
            return false;
        }
        if (endDate != null ? !endDate.equals(message.endDate) : message.endDate != null)
        {
            return false;
        }

        return true;
    }

    /**
     * Combines the same seven fields as equals with the usual multiply-by-31 chain, with null
     * contributing 0, so equal messages hash equally. With only id set to 1 the result is 1 × 31^6
     * = 887,503,681; with every field null it is 0.
     */
    @Override
    public int hashCode()
    {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (logo != null ? logo.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        return result;
    }

    /**
     * Prints the timeout under the label autohide, not its field name.
     */
    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", text='" + text + '\'' +
                ", status=" + status +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", autohide=" + autohideTimeout +
                '}';
    }
}

/*
 * Holds one row of the transactions table, filled either by the package-private constructor that
 * the single-row lookups use or by the setters that the list queries use. Amounts stay as strings,
 * and the four amount getters replace empty text with "0.0" so callers can parse the result as a
 * number.
 */
package com.ralrimex.hisab.kitab.book.data;

public class TransactionEntry {
    private int id;
    private String khatabookId;
    private String credit;
    private String debit;
    /**
     * Running totals as decimal text, for example "150.0", which deleteEntry writes back through
     * updateSummary.
     */
    private String totalCredit;
    private String totalDebit;
    private String note;
    private String phone;
    /**
     * Comes from the DATETIME column, and within this class only toString reads it.
     */
    private String timestamp;
    private String name;
    private String date;
    private String khatabookName;
    private String remindDate;

    public TransactionEntry() {
    }

    /**
     * The argument order (phone before note before name, and add_date last among the row values)
     * differs from the field order. add_date is stored as the timestamp.
     */
    TransactionEntry(int id, String credit, String debit, String totalCredit,
                     String totalDebit, String phone, String note, String name, String date, String add_date,
                     String khatabookId, String khatabookName, String remindDate) {
        this.id = id;
        this.credit = credit;
        this.debit = debit;
        this.totalCredit = totalCredit;
        this.totalDebit = totalDebit;
        this.phone = phone;
        this.note = note;
        this.name = name;
        this.date = date;
        this.timestamp = add_date;
        this.khatabookId = khatabookId;
        this.khatabookName = khatabookName;
        this.remindDate = remindDate;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    /**
     * Empty text is replaced in the field itself, so later reads and toString also see "0.0". A
     * null field makes isEmpty throw NullPointerException.
     */
    public String getCredit() {
        if (credit.isEmpty()) {
            credit = "0.0";
        }
        return this.credit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    /**
     * Follows the same empty-to-"0.0" rule as getCredit. deleteEntry parses the result with
     * Double.parseDouble.
     */
    public String getDebit() {
        if (debit.isEmpty()) {
            debit = "0.0";
        }
        return this.debit;
    }

    public void setTotalCredit(String totalCredit) {
        this.totalCredit = totalCredit;
    }

    /**
     * When updateSummary reads this getter, an empty total is written to the database as "0.0".
     */
    public String getTotalCredit() {
        if (totalCredit.isEmpty()) {
            totalCredit = "0.0";
        }
        return this.totalCredit;
    }

    public void setTotalDebit(String totalDebit) {
        this.totalDebit = totalDebit;
    }

    /**
     * Uses the same empty-to-"0.0" substitution as getTotalCredit, with the same null behaviour.
     */
    public String getTotalDebit() {
        if (totalDebit.isEmpty()) {
            totalDebit = "0.0";
        }
        return this.totalDebit;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * No default is applied here, so rows created by insertEntry return empty text until
     * updateSummary stores a date.
     */
    public String getRemindDate() {
        return this.remindDate;
    }

    public void setRemindDate(String remindDate) {
        this.remindDate = remindDate;
    }

    public String getKhatabookId() {
        return this.khatabookId;
    }

    public void setKhatabookId(String khatabookId) {
        this.khatabookId = khatabookId;
    }

    public String getKhatabookName() {
        return this.khatabookName;
    }

    public void setKhatabookName(String khatabookName) {
        this.khatabookName = khatabookName;
    }

    /**
     * toString reads the fields directly rather than through the getters, so an empty amount shows
     * as empty unless a getter has already replaced it.
     */
    @Override
    public String toString() {
        return "Customer{" +
                "id=" + id +
                ", khatabook_id=" + khatabookId +
                ", timestamp='" + timestamp + '\'' +
                ", note='" + note + '\'' +
                ", credit='" + credit + '\'' +
                ", debit='" + debit + '\'' +
                ", total_credit='" + totalCredit + '\'' +
                ", total_debit='" + totalDebit + '\'' +
                ", phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", date='" + date + '\'' +
                ", khata_name='" + khatabookName + '\'' +
                ", remind_date='" + remindDate + '\'' +
                '}';
    }
}

CREATE TRIGGER agents_audit AFTER INSERT ON agents FOR EACH ROW AS $$
org.h2.api.Trigger create() {
    return new org.h2.api.Trigger() {
        public void fire(java.sql.Connection c, Object[] oldRow, Object[] newRow) throws java.sql.SQLException {
            java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO audit VALUES (?)");
            ps.setObject(1, newRow[0]);
            ps.executeUpdate();
        }
    };
}
$$
GO

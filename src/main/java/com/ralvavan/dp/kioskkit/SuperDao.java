/*
 * Wraps the OrmLite DAO of one entity class so the rest of KioskKit can read, save, count, update
 * and delete its rows with maps of conditions instead of building statements. Most read and write
 * methods create a fresh OrmLite statement builder and pass their condition maps through the
 * shared where helper. Queries also go through the page helper before the builder runs. The DAO
 * made in the constructor is the only state. The inner Deleter uses that DAO as well: it gathers
 * values and commit deletes them as chunked IN statements, optionally inside one transaction.
 */
package com.ralvavan.dp.kioskkit;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The DAO of one KioskKit table, built on the OrmLite DAO of the class. Conditions are given as
 * maps of column name to value: a null value tests IS NULL (IS NOT NULL among the "not equal"
 * conditions), a collection tests IN. Values always go to the database as statement arguments.
 * A limit or offset that is null or not positive is not applied. Errors are printed and give an
 * empty result.
 */
public class SuperDao<T, ID> {

    /**
     * Cap on the values placed in one IN clause by Deleter.commit, which splits larger sets into
     * several DELETE statements.
     */
    private static final int MAX_ARGS_PER_STATEMENT = 500;

    /**
     * Created once in the constructor and used by every method here, including Deleter.commit.
     */
    private final Dao<T, ID> _dao;

    /**
     * Unlike the other methods, a failure here is not printed and swallowed: the SQLException is
     * rethrown as IllegalStateException, so a SuperDao never exists without a DAO.
     */
    public SuperDao(ConnectionSource connectionSource, Class<T> dataClass) {
        try {
            _dao = DaoManager.createDao(connectionSource, dataClass);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands callers the raw OrmLite builder for queries the helpers below cannot express; no
     * conditions or paging are added to it.
     */
    public QueryBuilder<T, ID> queryBuilder() {
        return _dao.queryBuilder();
    }

    /**
     * Runs the statement without arguments; a failure is printed and the call returns normally, so
     * the caller cannot tell it happened.
     */
    public void execRaw(String statement) {
        try {
            _dao.executeRawNoArgs(statement);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the item or updates the row with its id, as OrmLite decides; errors are only
     * printed.
     */
    public void createOrUpdate(T item) {
        try {
            _dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs every save inside one OrmLite batch task; an exception from any item ends the loop, so
     * later items are not saved, and it is printed.
     */
    public void createOrUpdate(final Collection<T> items) {
        try {
            _dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (T item : items) {
                        _dao.createOrUpdate(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the items with the trigger in place; a null trigger saves them as they are.
     */
    public void createOrUpdate(List<T> items, Trigger trigger) {
        // With no trigger this is the plain batch save.
        if (trigger == null) {
            createOrUpdate(items);
            return;
        }
        // Dropping first means a trigger left from an earlier call cannot make the CREATE fail; if
        // the create fails anyway its error is only printed and the items are still saved without
        // it.
        execRaw(trigger.getTriggerDrop());
        execRaw(trigger.getTriggerCreate());
        try {
            createOrUpdate(items);
        } finally {
            // Runs even if the save throws, so the trigger is not left installed after this method
            // returns.
            execRaw(trigger.getTriggerDrop());
        }
    }

    public List<T> fetchAll() {
        // No order column is given, so the ascending flag has no effect.
        return query(null, null, true, null, null);
    }

    public List<T> fetchAll(Long limit, Long offset) {
        return query(null, null, true, limit, offset);
    }

    public List<T> query(Map<String, ?> equalConditions, String orderByColumnName, boolean ascending, Long limit, Long offset) {
        return query(equalConditions, null, orderByColumnName, ascending, limit, offset);
    }

    public List<T> query(Map<String, ?> equalConditions, Map<String, ?> notEqualConditions, String orderByColumnName, boolean ascending, Long limit, Long offset) {
        try {
            QueryBuilder<T, ID> queryBuilder = _dao.queryBuilder();
            where(queryBuilder, equalConditions, notEqualConditions, false);
            // Without an order column the ascending flag is ignored and no ORDER BY is added.
            if (orderByColumnName != null) {
                queryBuilder.orderBy(orderByColumnName, ascending);
            }
            // Example: limit 20 with offset 40 gives rows 41 to 60 of the ordered result.
            page(queryBuilder, limit, offset);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unknown column name, yields an empty list rather than an
            // exception.
            return new ArrayList<T>();
        }
    }

    public List<T> query(String columnName, List<?> values, String orderByColumnName, boolean ascending, Long limit) {
        // A one-entry map carries the single order column to the map-based overload; with no order
        // column it stays empty and no ORDER BY is added.
        HashMap<String, Boolean> orderBy = new HashMap<String, Boolean>();
        if (orderByColumnName != null) {
            orderBy.put(orderByColumnName, ascending);
        }
        return query(columnName, values, orderBy, limit, null);
    }

    public List<T> query(String columnName, List<?> values, HashMap<String, Boolean> orderByWithColumnNameAndAscending, Long limit) {
        return query(columnName, values, orderByWithColumnNameAndAscending, limit, null);
    }

    /**
     * Rows whose column holds one of the values.
     */
    public List<T> query(String columnName, List<?> values, HashMap<String, Boolean> orderByWithColumnNameAndAscending, Long limit, Long offset) {
        // A null or empty value list returns an empty list without reaching the database, so no IN
        // with zero values is built.
        if (values == null || values.isEmpty()) {
            return new ArrayList<T>();
        }
        // The whole list becomes one map value, which where turns into an IN condition on the
        // column.
        return select(Collections.singletonMap(columnName, values), null, orderByWithColumnNameAndAscending, limit, offset, null);
    }

    public List<T> queryEqual(String columnName, Object value) {
        return queryEqual(columnName, value, null);
    }

    public List<T> queryEqual(String columnName, Object value, Long limit) {
        // A null value selects rows where the column IS NULL, the same path queryIsNull takes.
        return select(Collections.singletonMap(columnName, value), null, null, limit, null, null);
    }

    public List<T> queryEqualWithProjection(String columnName, Object value, String projectionColumnName) {
        return queryEqualWithProjection(columnName, value, null, projectionColumnName);
    }

    /**
     * Only the projection column is read into the returned objects.
     */
    public List<T> queryEqualWithProjection(String columnName, Object value, Long limit, String projectionColumnName) {
        return select(Collections.singletonMap(columnName, value), null, null, limit, null, projectionColumnName);
    }

    public List<T> queryIsNull(String columnName, Long limit) {
        return queryIsNullWithProjection(columnName, limit, null);
    }

    public List<T> queryIsNullWithProjection(String columnName, Long limit, String projectionColumnName) {
        // singletonMap accepts the null value, and where turns it into IS NULL.
        return select(Collections.singletonMap(columnName, null), null, null, limit, null, projectionColumnName);
    }

    public List<T> queryBetween(String columnName, Date from, Date to, String orderByColumnName, boolean ascending, Long limit) {
        try {
            QueryBuilder<T, ID> queryBuilder = _dao.queryBuilder();
            // SQL BETWEEN includes both ends, so rows dated exactly from or to also match.
            queryBuilder.where().between(columnName, from, to);
            if (orderByColumnName != null) {
                queryBuilder.orderBy(orderByColumnName, ascending);
            }
            // No offset is taken here, so only the first limit rows are reachable.
            page(queryBuilder, limit, null);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    /**
     * @return the distinct values of the column in the rows matching all the conditions
     */
    public List<String> querySelectDistinctRawAnd(String selectColumnName, Map<String, ?> conditions, String orderByColumnName, boolean ascending) {
        return querySelectDistinct(selectColumnName, conditions, false, orderByColumnName, ascending);
    }

    /**
     * @return the distinct values of the column in the rows matching any of the conditions, or in
     * all rows when there are none
     */
    public List<String> querySelectDistinctRawOr(String selectColumnName, Map<String, ?> conditions, String orderByColumnName, boolean ascending) {
        return querySelectDistinct(selectColumnName, conditions, true, orderByColumnName, ascending);
    }

    /**
     * With both maps null or empty there is no WHERE and every row is counted; any error gives 0,
     * which looks the same as no match.
     */
    public long countQuery(Map<String, ?> equalConditions, Map<String, ?> notEqualConditions) {
        try {
            QueryBuilder<T, ID> queryBuilder = _dao.queryBuilder();
            where(queryBuilder, equalConditions, notEqualConditions, false);
            return queryBuilder.countOf();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Sets the values in the rows matching any of the reference values.
     *
     * @return the number of rows updated
     */
    public int updateAll(Map<String, ?> values, Map<String, ?> referenceValues) {
        // The reference values are joined by OR; if that map is null or empty no WHERE is added
        // and every row gets the values. A null values map throws inside the try and gives 0.
        try {
            UpdateBuilder<T, ID> updateBuilder = _dao.updateBuilder();
            for (Map.Entry<String, ?> value : values.entrySet()) {
                updateBuilder.updateColumnValue(value.getKey(), value.getValue());
            }
            where(updateBuilder, referenceValues, null, true);
            return updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @return the number of rows deleted
     */
    public int delete(String columnName, Object value) {
        // A null value deletes the rows where the column IS NULL.
        return delete(Collections.singletonMap(columnName, value), null);
    }

    /**
     * Deletes the rows whose column holds one of the values and that match the other conditions.
     */
    public int delete(String columnName, List<?> values, Map<String, ?> andEqualConditions, Map<String, ?> andNotEqualConditions) {
        if (values == null || values.isEmpty()) {
            return 0;
        }
        // A new map is filled so the caller's condition map is never changed.
        HashMap<String, Object> equalConditions = new HashMap<String, Object>();
        if (andEqualConditions != null) {
            equalConditions.putAll(andEqualConditions);
        }
        // Put last, so this IN entry replaces any entry for the same column taken from
        // andEqualConditions.
        equalConditions.put(columnName, values);
        return delete(equalConditions, andNotEqualConditions);
    }

    /**
     * Deletes the rows whose column value starts with the prefix.
     */
    public int deleteBeginWith(String columnName, String prefix) {
        try {
            DeleteBuilder<T, ID> deleteBuilder = _dao.deleteBuilder();
            // Matching follows LIKE, so % or _ inside the prefix also act as wildcards; a null
            // prefix becomes the text null.
            deleteBuilder.where().like(columnName, prefix + "%");
            return deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Each call gives a new Deleter with its own empty list of values.
     */
    public Deleter buildDeleter(String columnName, boolean inTransaction) {
        return new Deleter(columnName, inTransaction);
    }

    /**
     * Has OrmLite assign an empty foreign collection to the named field of the item; errors are
     * only printed.
     */
    public void assignEmptyForeignCollection(T item, String fieldName) {
        try {
            _dao.assignEmptyForeignCollection(item, fieldName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared body of the map-based queries: projection, then conditions, order and paging, all on
     * one fresh builder.
     */
    private List<T> select(Map<String, ?> equalConditions, Map<String, ?> notEqualConditions, HashMap<String, Boolean> orderBy, Long limit, Long offset,
                           String projectionColumnName) {
        try {
            QueryBuilder<T, ID> queryBuilder = _dao.queryBuilder();
            if (projectionColumnName != null) {
                queryBuilder.selectColumns(projectionColumnName);
            }
            where(queryBuilder, equalConditions, notEqualConditions, false);
            if (orderBy != null) {
                // Columns are added in the HashMap's iteration order, which sets their sort
                // priority when there are several.
                for (Map.Entry<String, Boolean> column : orderBy.entrySet()) {
                    queryBuilder.orderBy(column.getKey(), column.getValue());
                }
            }
            page(queryBuilder, limit, offset);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    /**
     * Builds a SELECT DISTINCT of one column; the or flag picks OR instead of AND to join the
     * conditions.
     */
    private List<String> querySelectDistinct(String selectColumnName, Map<String, ?> conditions, boolean or, String orderByColumnName, boolean ascending) {
        List<String> values = new ArrayList<String>();
        try {
            QueryBuilder<T, ID> queryBuilder = _dao.queryBuilder();
            queryBuilder.distinct().selectColumns(selectColumnName);
            where(queryBuilder, conditions, null, or);
            if (orderByColumnName != null) {
                queryBuilder.orderBy(orderByColumnName, ascending);
            }
            // queryRaw returns each row as strings, and with one selected column its value is at
            // index 0.
            for (String[] row : queryBuilder.queryRaw().getResults()) {
                values.add(row[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On error the list gathered so far is returned, usually empty.
        return values;
    }

    /**
     * Null or empty condition maps leave no WHERE, so every row of the table is deleted.
     */
    private int delete(Map<String, ?> equalConditions, Map<String, ?> notEqualConditions) {
        try {
            DeleteBuilder<T, ID> deleteBuilder = _dao.deleteBuilder();
            where(deleteBuilder, equalConditions, notEqualConditions, false);
            return deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Adds the conditions, joined by AND (or by OR), to the statement; none leaves it without WHERE.
     */
    private static void where(StatementBuilder<?, ?> statementBuilder, Map<String, ?> equalConditions, Map<String, ?> notEqualConditions, boolean or)
            throws SQLException {
        // The total clause count decides whether a WHERE is needed and how many clauses to join.
        // Example: equal {a=1, b=null} with not equal {c=2} gives 3.
        int count = (equalConditions != null ? equalConditions.size() : 0) + (notEqualConditions != null ? notEqualConditions.size() : 0);
        if (count == 0) {
            return;
        }
        // Only reached when at least one clause follows.
        Where<?, ?> where = statementBuilder.where();
        if (equalConditions != null) {
            for (Map.Entry<String, ?> condition : equalConditions.entrySet()) {
                // Null is tested first, then Collection, so a List value becomes IN rather than an
                // equality on the list object.
                Object value = condition.getValue();
                if (value == null) {
                    where.isNull(condition.getKey());
                } else if (value instanceof Collection) {
                    where.in(condition.getKey(), (Collection<?>) value);
                } else {
                    where.eq(condition.getKey(), value);
                }
            }
        }
        if (notEqualConditions != null) {
            for (Map.Entry<String, ?> condition : notEqualConditions.entrySet()) {
                // A null here becomes IS NOT NULL, since SQL's <> never matches NULL.
                if (condition.getValue() == null) {
                    where.isNotNull(condition.getKey());
                } else {
                    where.ne(condition.getKey(), condition.getValue());
                }
            }
        }
        // OrmLite's and(count) and or(count) join the last count clauses; a single clause needs no
        // joining. Example: count 3 with or false gives a = 1 AND b IS NULL AND c <> 2.
        if (count > 1) {
            if (or) {
                where.or(count);
            } else {
                where.and(count);
            }
        }
    }

    /**
     * Applies limit and offset only when positive. Example: a null limit with offset 30 sets limit
     * -1 and offset 30, while limit 0 with offset 0 sets neither.
     */
    private static void page(QueryBuilder<?, ?> queryBuilder, Long limit, Long offset) throws SQLException {
        boolean hasOffset = offset != null && offset > 0;
        if (limit != null && limit > 0) {
            queryBuilder.limit(limit);
        } else if (hasOffset) {
            // Some SQL dialects, SQLite among them, accept OFFSET only after a LIMIT; SQLite reads
            // a negative limit as no bound, so every row after the offset comes back.
            queryBuilder.limit(-1L);
        }
        if (hasOffset) {
            queryBuilder.offset(offset);
        }
    }

    /**
     * Collects values of a column, then deletes the rows holding them in one go.
     */
    public class Deleter {

        /**
         * The column that commit matches against the collected values with IN.
         */
        private final String _columnName;
        /**
         * When true, commit runs every chunk in one transaction, so a failing chunk undoes the
         * earlier ones too.
         */
        private final boolean _inTransaction;
        /**
         * Values in the order they were added, duplicates kept; commit does not clear it.
         */
        private final List<Object> _ids = new ArrayList<Object>();

        /**
         * Private, so Deleters come only from buildDeleter and use the DAO of that SuperDao.
         */
        private Deleter(String columnName, boolean inTransaction) {
            _columnName = columnName;
            _inTransaction = inTransaction;
        }

        /**
         * Only records the value; nothing reaches the database until commit.
         */
        public void delete(Object id) {
            _ids.add(id);
        }

        /**
         * Returns the live list itself, so changes to it alter what commit deletes.
         */
        public List<Object> getIds() {
            return _ids;
        }

        /**
         * @return the number of rows deleted
         */
        public int commit() throws SQLException {
            // Unlike the outer methods, errors are not swallowed here: they reach the caller as
            // SQLException.
            Callable<Integer> deletion = new Callable<Integer>() {
                @Override
                public Integer call() throws SQLException {
                    int deleted = 0;
                    // Example: 1201 values give the sublists 0-500, 500-1000 and 1000-1201, so
                    // three DELETE statements run; with no values the loop is skipped and 0 is
                    // returned.
                    for (int start = 0; start < _ids.size(); start += MAX_ARGS_PER_STATEMENT) {
                        DeleteBuilder<T, ID> deleteBuilder = _dao.deleteBuilder();
                        deleteBuilder.where().in(_columnName, _ids.subList(start, Math.min(_ids.size(), start + MAX_ARGS_PER_STATEMENT)));
                        // Counts add up per statement; a value listed twice matches its rows only
                        // once, so duplicates do not inflate the total.
                        deleted += deleteBuilder.delete();
                    }
                    return deleted;
                }
            };
            try {
                // callInTransaction commits when the callable returns and rolls back when it
                // throws.
                return _inTransaction ? TransactionManager.callInTransaction(_dao.getConnectionSource(), deletion) : deletion.call();
            } catch (SQLException e) {
                // SQLExceptions pass through unchanged; any other exception is wrapped so that
                // commit keeps its single declared exception type.
                throw e;
            } catch (Exception e) {
                throw new SQLException(e);
            }
        }
    }
}

/*
 * Checks what RelationshipResolver derives for one foreign key: whether the parent side is
 * optional, whether the child side holds at most one row, and the edge label. Each test goes
 * through the resolve helper, which builds a database of one table c whose single foreign key
 * points to table p, with each referenced column named by prefixing p_ to the matching key column.
 * The helper takes the one relationship returned, and single throws if there is not exactly one.
 */
package sh.dass.theirsroom

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

import sh.dass.theirsroom.model.RoomDatabase
import sh.dass.theirsroom.model.RoomEntity
import sh.dass.theirsroom.model.RoomField
import sh.dass.theirsroom.model.RoomForeignKey
import sh.dass.theirsroom.model.RoomIndex
import sh.dass.theirsroom.model.RoomPrimaryKey
import sh.dass.theirsroom.render.RelationshipResolver

class RelationshipResolverTest {
    /** One child table `c` with columns a (nullable), b and x, and one FK on [fkColumns] to `p`. */
    private fun resolve(
        fkColumns: List<String>,
        primaryKey: List<String> = listOf("x"),
        indices: List<RoomIndex> = emptyList(),
        onDelete: String = "NO ACTION",
    ) = RelationshipResolver.resolve(
        RoomDatabase(
            version = 1,
            entities = listOf(
                RoomEntity(
                    tableName = "c",
                    fields = listOf(
                        RoomField(columnName = "a"),
                        RoomField(columnName = "b", notNull = true),
                        RoomField(columnName = "x", notNull = true),
                    ),
                    primaryKey = RoomPrimaryKey(primaryKey),
                    indices = indices,
                    foreignKeys = listOf(RoomForeignKey("p", fkColumns, fkColumns.map { "p_$it" }, onDelete)),
                ),
            ),
        ),
    ).single()

    @Test
    fun `parent is optional when any FK column is nullable`() {
        // Column b is not null, so a key on b alone leaves the parent required; adding the
        // nullable column a makes it optional.
        assertEquals(false, resolve(listOf("b")).parentOptional)
        assertEquals(true, resolve(listOf("b", "a")).parentOptional)
    }

    @Test
    fun `at most one child only when the FK columns are exactly the primary key or a unique index`() {
        // The match ignores column order, since b, x equals the primary key x, b as a set.
        assertEquals(true, resolve(listOf("b", "x"), primaryKey = listOf("x", "b")).childAtMostOne)
        // A proper subset of the primary key does not count, so the child side stays many.
        assertEquals(false, resolve(listOf("x"), primaryKey = listOf("x", "b")).childAtMostOne)
        // A unique index qualifies even when its columns come in another order.
        assertEquals(true, resolve(listOf("a", "b"), indices = listOf(RoomIndex(true, listOf("b", "a")))).childAtMostOne)
        // The index here has the same columns in the same order, yet it is not unique, so it does
        // not count.
        assertEquals(false, resolve(listOf("a", "b"), indices = listOf(RoomIndex(false, listOf("a", "b")))).childAtMostOne)
        // With the default primary key x and no indices, b alone matches nothing.
        assertEquals(false, resolve(listOf("b")).childAtMostOne)
    }

    @Test
    fun `label pairs the columns and names the ON DELETE action unless it is NO ACTION`() {
        // Pairs keep the key's column order and are joined by a comma; the default NO ACTION adds
        // no suffix.
        assertEquals("a → p_a, b → p_b", RelationshipResolver.label(resolve(listOf("a", "b"))))
        assertEquals("b → p_b (SET NULL)", RelationshipResolver.label(resolve(listOf("b"), onDelete = "SET NULL")))
    }
}

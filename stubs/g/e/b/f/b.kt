// Stand-in for a download library's finished task (not served): the saved file's path (a.d) and its URL (a.b_3).
package g.e.b.f

class b(path: String, url: String) {
    val a = Entity(path, url)

    class Entity(val d: String, val b_3: String)
}

/* Stand-in for the maker's native abc3d library, which ru.elvofen.app.ddd.abc3d loads through JNA.
 * The build compiles it into libabc3d.so; it holds only the functions the app calls.
 * Matrices are 16 floats. m44_translate/scale/rotate/transpose/m44_m44/m44_m41 work on row-major
 * storage (callers transpose GL matrices before and after); m44_layout and m41_viewport work on
 * the GL column-major data of Matrix44F. */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { int v_idx, vt_idx, vn_idx; } tinyobj_vertex_index_t;

typedef struct {
    int num_vertices, num_normals, num_texcoords, num_faces, verts_per_poligon_length, pad0;
    float *vertices, *normals, *texcoords;
    tinyobj_vertex_index_t *faces;
    int *verts_per_poligon, *material_ids;
    char *dir_name;
    float *bounds;
} tinyobj_attrib_t;

typedef struct {
    char *name;
    float ambient[3], diffuse[3], specular[3], transmittance[3], emission[3];
    float shininess, ior, dissolve;
    int illum, pad0;
    char *ambient_texname, *diffuse_texname, *specular_texname, *specular_highlight_texname,
         *bump_texname, *displacement_texname, *alpha_texname;
} tinyobj_material_t;

typedef struct {
    unsigned char need_pos, pos_size, pos_offset, need_uv, uv_size, uv_offset;
    unsigned char rest[18]; /* normals, color, light, depth, uv2, color2: not produced */
} abc3d_attributes_config;

typedef struct {
    float *vertex_array;
    size_t vertex_array_length; /* in floats */
    unsigned char vertices_per_poligon;
} abc3d_output_vertex_buffer_data_t;

typedef struct {
    abc3d_output_vertex_buffer_data_t *vertex_buffer_data;
    size_t vertex_buffer_data_length;
    tinyobj_attrib_t *attrib;
    void *shapes;
    tinyobj_material_t *materials;
    size_t shapes_length;
    size_t materials_length;
} abc3d_obj_buffers_data_t;

/* ---- matrices ---- */

static float *vec(float *p, int n)
{
    if (!p) p = malloc(n * sizeof(float));
    memset(p, 0, n * sizeof(float));
    return p;
}

float *m44_identity(float *m)
{
    m = vec(m, 16);
    m[0] = m[5] = m[10] = m[15] = 1;
    return m;
}

float *m41_identity(float *m) { m = vec(m, 4); m[3] = 1; return m; }
float *m51_identity(float *m) { return vec(m, 5); }
float *m21_identity(float *m) { return vec(m, 2); }
float *m81_identity(float *m) { return vec(m, 8); }

int m44_m44(const float *a, const float *b, float *out)
{
    float r[16];
    if (!a || !b || !out) return 1;
    for (int i = 0; i < 4; i++)
        for (int j = 0; j < 4; j++)
            r[i * 4 + j] = a[i * 4] * b[j] + a[i * 4 + 1] * b[4 + j] + a[i * 4 + 2] * b[8 + j] + a[i * 4 + 3] * b[12 + j];
    memcpy(out, r, sizeof r);
    return 0;
}

int m44_m41(const float *m, const float *v, float *out)
{
    float r[4];
    if (!m || !v || !out) return 1;
    for (int i = 0; i < 4; i++)
        r[i] = m[i * 4] * v[0] + m[i * 4 + 1] * v[1] + m[i * 4 + 2] * v[2] + m[i * 4 + 3] * v[3];
    memcpy(out, r, sizeof r);
    return 0;
}

int m44_transpose(float *m)
{
    if (!m) return 1;
    for (int i = 0; i < 4; i++)
        for (int j = i + 1; j < 4; j++) {
            float t = m[i * 4 + j];
            m[i * 4 + j] = m[j * 4 + i];
            m[j * 4 + i] = t;
        }
    return 0;
}

/* translate, scale and rotate multiply the matrix on the right: m = m * op */
int m44_translate(float *m, float x, float y, float z)
{
    float t[16];
    if (!m) return 1;
    m44_identity(t);
    t[3] = x; t[7] = y; t[11] = z;
    return m44_m44(m, t, m);
}

int m44_scale(float *m, float x, float y, float z)
{
    float s[16];
    if (!m) return 1;
    m44_identity(s);
    s[0] = x; s[5] = y; s[10] = z;
    return m44_m44(m, s, m);
}

int m44_rotate(float *m, float anglerad, float x, float y, float z)
{
    float r[16], len = sqrtf(x * x + y * y + z * z), c = cosf(anglerad), s = sinf(anglerad), k = 1 - c;
    if (!m) return 1;
    if (len == 0) return 2;
    x /= len; y /= len; z /= len;
    m44_identity(r);
    r[0] = x * x * k + c;     r[1] = x * y * k - z * s; r[2] = x * z * k + y * s;
    r[4] = y * x * k + z * s; r[5] = y * y * k + c;     r[6] = y * z * k - x * s;
    r[8] = z * x * k - y * s; r[9] = z * y * k + x * s; r[10] = z * z * k + c;
    return m44_m44(m, r, m);
}

/* layout = x, y, w, h (the sub-rectangle's left/top corner and size as fractions of the marker,
 * measured from its left and top edges) and angle in degrees; size = marker width, height.
 * Out is the column-major model matrix that maps the marker-sized quad centred on the origin onto
 * that rectangle turned about its centre. As the renderers draw, fraction 0 lies at +width/2 and
 * +height/2: centre = (w_m * (0.5 - x - w/2), h_m * (0.5 - y - h/2)). */
int m44_layout(const float *layout, const float *size, float *out)
{
    float m[16];
    if (!layout || !size || !out) return 1;
    m44_identity(m);
    m44_translate(m, size[0] * (0.5f - layout[0] - layout[2] / 2), size[1] * (0.5f - layout[1] - layout[3] / 2), 0);
    m44_rotate(m, layout[4] * (float)M_PI / 180, 0, 0, 1);
    m44_scale(m, layout[2], layout[3], 1);
    m44_transpose(m);
    memcpy(out, m, sizeof m);
    return 0;
}

/* column-major matrix times vec4 */
static void cm41(const float *m, const float *v, float *r)
{
    for (int i = 0; i < 4; i++)
        r[i] = m[i] * v[0] + m[4 + i] * v[1] + m[8 + i] * v[2] + m[12 + i] * v[3];
}

/* The point through model, camera view and projection (GL column-major), divided by w:
 * out = normalised viewport x, y, z and the clip w. out may be the point itself. */
int m41_viewport(const float *point, const float *proj, const float *view, const float *model, float *out)
{
    float a[4], b[4];
    if (!point || !proj || !view || !model || !out) return 1;
    cm41(model, point, a);
    cm41(view, a, b);
    cm41(proj, b, a);
    out[0] = a[0] / a[3];
    out[1] = a[1] / a[3];
    out[2] = a[2] / a[3];
    out[3] = a[3];
    return 0;
}

/* t = ax, ay, bx, by, cx, cy, px, py: 1 when p lies inside triangle abc or on its edges, else 0
 * (also for a triangle of no area) */
int triangle_contains_point(const float *t)
{
    float area = (t[2] - t[0]) * (t[5] - t[1]) - (t[3] - t[1]) * (t[4] - t[0]);
    float d1 = (t[2] - t[0]) * (t[7] - t[1]) - (t[3] - t[1]) * (t[6] - t[0]);
    float d2 = (t[4] - t[2]) * (t[7] - t[3]) - (t[5] - t[3]) * (t[6] - t[2]);
    float d3 = (t[0] - t[4]) * (t[7] - t[5]) - (t[1] - t[5]) * (t[6] - t[4]);
    if (area == 0) return 0;
    if (area < 0) { d1 = -d1; d2 = -d2; d3 = -d3; }
    return d1 >= 0 && d2 >= 0 && d3 >= 0;
}

/* ---- OBJ ---- */

static void *grow(void *p, int n, int *cap, size_t sz)
{
    if (n < *cap) return p;
    *cap = *cap ? *cap * 2 : 64;
    return realloc(p, *cap * sz);
}

/* the rest of the line after the keyword, without surrounding blanks */
static char *arg(char *s)
{
    char *e;
    while (*s == ' ' || *s == '\t') s++;
    e = s + strlen(s);
    while (e > s && (e[-1] == '\n' || e[-1] == '\r' || e[-1] == ' ' || e[-1] == '\t')) *--e = 0;
    return s;
}

static int starts(const char *s, const char *key)
{
    size_t n = strlen(key);
    return strncmp(s, key, n) == 0 && (s[n] == ' ' || s[n] == '\t');
}

static void parse_mtl(abc3d_obj_buffers_data_t *d, const char *dir, const char *file, int *cap)
{
    char path[4096], *line = NULL;
    size_t len = 0;
    FILE *f;
    snprintf(path, sizeof path, "%s%s%s", dir, *dir ? "/" : "", file);
    if (!(f = fopen(path, "r"))) return;
    while (getline(&line, &len, f) > 0) {
        char *s = arg(line);
        if (starts(s, "newmtl")) {
            int n = (int)d->materials_length;
            d->materials = grow(d->materials, n, cap, sizeof(tinyobj_material_t));
            memset(&d->materials[n], 0, sizeof(tinyobj_material_t));
            d->materials[n].name = strdup(arg(s + 6));
            d->materials_length++;
        } else if (starts(s, "map_Kd") && d->materials_length) {
            tinyobj_material_t *m = &d->materials[d->materials_length - 1];
            free(m->diffuse_texname);
            m->diffuse_texname = strdup(arg(s + 6));
        }
    }
    free(line);
    fclose(f);
}

/* OBJ index (1-based, or negative from the end) to 0-based, -1 when absent */
static int obj_index(char **s, int count)
{
    char *e;
    long i = strtol(*s, &e, 10);
    if (e == *s) return -1;
    *s = e;
    return i < 0 ? count + (int)i : (int)i - 1;
}

int abc3d_parse_obj_file(const char *filename, abc3d_obj_buffers_data_t *d)
{
    tinyobj_attrib_t *a = calloc(1, sizeof *a);
    int vcap = 0, tcap = 0, fcap = 0, pcap = 0, icap = 0, mcap = 0, material = -1;
    char *line = NULL, *slash;
    size_t len = 0;
    FILE *f;

    memset(d, 0, sizeof *d);
    d->attrib = a;
    a->bounds = calloc(6, sizeof(float));
    slash = strrchr(filename, '/');
    a->dir_name = slash ? strndup(filename, slash - filename) : strdup("");
    if (!(f = fopen(filename, "r"))) return -1;

    while (getline(&line, &len, f) > 0) {
        char *s = arg(line);
        if (starts(s, "v")) {
            float *v;
            a->vertices = grow(a->vertices, a->num_vertices * 3, &vcap, 3 * sizeof(float));
            v = a->vertices + a->num_vertices * 3;
            v[0] = v[1] = v[2] = 0;
            sscanf(s + 1, "%f %f %f", &v[0], &v[1], &v[2]);
            for (int i = 0; i < 3; i++) {
                if (a->num_vertices == 0 || v[i] < a->bounds[i]) a->bounds[i] = v[i];
                if (a->num_vertices == 0 || v[i] > a->bounds[3 + i]) a->bounds[3 + i] = v[i];
            }
            a->num_vertices++;
        } else if (starts(s, "vt")) {
            float *t;
            a->texcoords = grow(a->texcoords, a->num_texcoords * 2, &tcap, 2 * sizeof(float));
            t = a->texcoords + a->num_texcoords * 2;
            t[0] = t[1] = 0;
            sscanf(s + 2, "%f %f", &t[0], &t[1]);
            a->num_texcoords++;
        } else if (starts(s, "f")) {
            tinyobj_vertex_index_t poly[64];
            int n = 0;
            s++;
            while (n < 64) {
                while (*s == ' ' || *s == '\t') s++;
                if (!*s) break;
                poly[n].v_idx = obj_index(&s, a->num_vertices);
                poly[n].vt_idx = poly[n].vn_idx = -1;
                if (*s == '/') { s++; poly[n].vt_idx = obj_index(&s, a->num_texcoords); }
                if (*s == '/') { s++; obj_index(&s, 0); }
                while (*s && *s != ' ' && *s != '\t') s++;
                n++;
            }
            for (int i = 1; i + 1 < n; i++) { /* fan: 0, i, i+1 */
                int p = a->verts_per_poligon_length;
                a->faces = grow(a->faces, a->num_faces / 3, &fcap, 3 * sizeof(tinyobj_vertex_index_t));
                a->faces[a->num_faces++] = poly[0];
                a->faces[a->num_faces++] = poly[i];
                a->faces[a->num_faces++] = poly[i + 1];
                a->verts_per_poligon = grow(a->verts_per_poligon, p, &pcap, sizeof(int));
                a->material_ids = grow(a->material_ids, p, &icap, sizeof(int));
                a->verts_per_poligon[p] = 3;
                a->material_ids[p] = material;
                a->verts_per_poligon_length++;
            }
        } else if (starts(s, "mtllib")) {
            parse_mtl(d, a->dir_name, arg(s + 6), &mcap);
        } else if (starts(s, "usemtl")) {
            char *name = arg(s + 6);
            material = -1;
            for (size_t i = 0; i < d->materials_length; i++)
                if (strcmp(d->materials[i].name, name) == 0) material = (int)i;
        }
    }
    free(line);
    fclose(f);
    /* the caller reads the materials as an array of materials_length (at least one): an OBJ
     * without materials gets one default material with no textures */
    if (d->materials_length == 0) {
        d->materials = calloc(1, sizeof(tinyobj_material_t));
        d->materials->name = strdup("default");
        d->materials_length = 1;
    }
    return 0;
}

/* one interleaved buffer: per face vertex, position (pos_size floats) and uv (uv_size floats) at
 * their offsets; config NULL = position xyz at 0, uv at 3, 5 floats a vertex */
int abc3d_construct_output_vertex_buffer(abc3d_obj_buffers_data_t *d, const abc3d_attributes_config *config)
{
    static const abc3d_attributes_config def = {1, 3, 0, 1, 2, 3};
    const abc3d_attributes_config *c = config ? config : &def;
    tinyobj_attrib_t *a = d->attrib;
    abc3d_output_vertex_buffer_data_t *out;
    int stride = 0, n = a ? a->num_faces : 0;

    if (c->need_pos && c->pos_offset + c->pos_size > stride) stride = c->pos_offset + c->pos_size;
    if (c->need_uv && c->uv_offset + c->uv_size > stride) stride = c->uv_offset + c->uv_size;
    out = calloc(1, sizeof *out);
    out->vertex_array = calloc((size_t)n * stride, sizeof(float));
    out->vertex_array_length = (size_t)n * stride;
    out->vertices_per_poligon = 3;
    for (int i = 0; i < n; i++) {
        float *o = out->vertex_array + (size_t)i * stride;
        tinyobj_vertex_index_t ix = a->faces[i];
        for (int k = 0; c->need_pos && k < c->pos_size && k < 3; k++)
            if (ix.v_idx >= 0 && ix.v_idx < a->num_vertices) o[c->pos_offset + k] = a->vertices[ix.v_idx * 3 + k];
        for (int k = 0; c->need_uv && k < c->uv_size && k < 2; k++)
            if (ix.vt_idx >= 0 && ix.vt_idx < a->num_texcoords) o[c->uv_offset + k] = a->texcoords[ix.vt_idx * 2 + k];
    }
    if (d->vertex_buffer_data) {
        free(d->vertex_buffer_data->vertex_array);
        free(d->vertex_buffer_data);
    }
    d->vertex_buffer_data = out;
    d->vertex_buffer_data_length = 1;
    return 0;
}

/* in bytes */
size_t abc3d_vertex_buffer_size(abc3d_obj_buffers_data_t *d)
{
    return d->vertex_buffer_data->vertex_array_length * sizeof(float);
}

/* bounds: min x, y, z, then max x, y, z */
float abc3d_bounds(abc3d_obj_buffers_data_t *d, int index)
{
    return d->attrib->bounds[index];
}

int abc3d_free_obj_buffers(abc3d_obj_buffers_data_t *d)
{
    tinyobj_attrib_t *a = d->attrib;
    if (a) {
        free(a->vertices); free(a->normals); free(a->texcoords); free(a->faces);
        free(a->verts_per_poligon); free(a->material_ids); free(a->dir_name); free(a->bounds);
        free(a);
    }
    for (size_t i = 0; i < d->materials_length; i++) {
        tinyobj_material_t *m = &d->materials[i];
        free(m->name); free(m->ambient_texname); free(m->diffuse_texname); free(m->specular_texname);
        free(m->specular_highlight_texname); free(m->bump_texname); free(m->displacement_texname); free(m->alpha_texname);
    }
    free(d->materials);
    if (d->vertex_buffer_data) {
        free(d->vertex_buffer_data->vertex_array);
        free(d->vertex_buffer_data);
    }
    memset(d, 0, sizeof *d);
    return 0;
}

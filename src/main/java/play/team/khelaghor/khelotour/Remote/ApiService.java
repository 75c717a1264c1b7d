package play.team.khelaghor.khelotour.Remote;

public interface ApiService {
}
